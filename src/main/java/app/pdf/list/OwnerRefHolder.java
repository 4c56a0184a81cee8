package app.pdf.list;

/** Holds a reference to the owning SectionsAdapter. */
public final class OwnerRefHolder {
	/**
	 * Ties the results adapter to its owning sections adapter.
	 */
	public final SectionsAdapter owner;
	
	public OwnerRefHolder(SectionsAdapter owner) {
		this.owner = owner;
	}
}
