package app.pdf.list;

/** Holds a reference to the owning SectionsAdapter. */
public final class OwnerHolder {
	/**
	 * Ties the search adapter to its owning sections adapter.
	 */
	public final SectionsAdapter owner;
	
	public OwnerHolder(SectionsAdapter owner) {
		this.owner = owner;
	}
}
