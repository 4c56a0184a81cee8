/*
 * Holds a file name fixed at construction and two mutable ints, page and maxPages, with plain
 * getters and setters; nothing here checks that page stays within maxPages or is non-negative.
 */
package ru.quavilio.simplepdfreader.model;

public class SavedPage
{
	private final String filename;

	private int page;
	private int maxPages;

	public SavedPage(String filename, int page, int maxPages)
	{

		this.page = page;
		this.maxPages = maxPages;
		this.filename = filename;
	}

	public String getFilename()
	{
		return filename;
	}

	public int getMaxPages()
	{
		return maxPages;
	}

	public int getPage()
	{
		return page;
	}

	public void setMaxPages(int maxPages)
	{
		this.maxPages = maxPages;
	}

	public void setPage(int page)
	{
		this.page = page;
	}
}
