/*
 * Keeps the search strings entered for one book, named by its SHA-1, in the order they were first
 * added and without duplicates. Equality and hashing use only that hash.
 */
package ru.quavilio.simplepdfreader.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@Deprecated
public class PdfSearchHistory implements Serializable
{
	private static final long serialVersionUID = 1003L;

	private final String bookSha1;
	private final List<String> searchList;

	public PdfSearchHistory(String sha1)
	{

		this.bookSha1 = sha1;
		this.searchList = new ArrayList<>();
	}

	public void addToHistory(String s)
	{
		// contains scans the whole list, so each add costs time linear in the number of stored
		// searches; a string already present keeps its first position.
		if (!searchList.contains(s)) {
			searchList.add(s);
		}
	}

	public void clear()
	{
		searchList.clear();
	}

	@Override
	public boolean equals(Object that)
	{
		// With a null hash this returns false for every argument, itself included, because it runs
		// before the identity test.
		if (bookSha1 == null) return false;
		if (this == that) {
			return true;
		}
		if (that instanceof PdfSearchHistory) {
			PdfSearchHistory t = (PdfSearchHistory) that;
			return bookSha1.equals(t.bookSha1);
		} else {
			return false;
		}
	}

	public String getBookSha1()
	{
		return bookSha1;
	}

	public List<String> getSearchList()
	{
		return searchList;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(bookSha1);
	}
}
