// Stand-in for Play services' GooglePlayServicesRepairableException, thrown by the stand-in
// security.SecurityProviderInstaller when the provider could be repaired (never, here).
package providererrors;

public class SecurityInitException extends Exception {
    public SecurityInitException(String message) {
        super(message);
    }
}
