// Stand-in for Play services' GooglePlayServicesNotAvailableException, thrown by the stand-in
// security.SecurityProviderInstaller when no provider can be installed (never, here).
package providererrors;

public class SecurityProviderException extends Exception {
    public SecurityProviderException(String message) {
        super(message);
    }
}
