/*
 * Stores the distinct search strings entered for one PDF, tied to a file path, a SHA-1 and a
 * numeric id from IdGenerator; equality and hashing use the id alone. The three-argument
 * constructor copies the entries of a PdfSearchHistory into a new ArrayList, so later additions to
 * or removals from either list do not reach the other.
 */
package ru.quavilio.simplepdfreader.model;

import app.core.IdGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PdfSearchHistory2 implements Serializable
{
	private static final long serialVersionUID = 1015L;

	private final long id;
	private String filepath;
	private String sha1;
	private final List<String> searchList;

	public PdfSearchHistory2(String filepath, String sha1)
	{

		id = IdGenerator.getInstance().nextSearchHistoryId();
		this.filepath = filepath;
		this.sha1 = sha1;
		this.searchList = new ArrayList<>();
	}

	public PdfSearchHistory2(String filepath, String sha1, PdfSearchHistory pdfSearchHistory)
	{

		id = IdGenerator.getInstance().nextSearchHistoryId();
		this.filepath = filepath;
		this.sha1 = sha1;
		this.searchList = new ArrayList<>();
		// The old history's order is kept, and so is its lack of duplicates.
		this.searchList.addAll(pdfSearchHistory.getSearchList());
	}

	public void addToHistory(String s)
	{
		// Repeating a search leaves both the list and its order unchanged.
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
		// A null filepath makes equals return false for every argument, itself included, although
		// hashCode still uses only the id.
		if (filepath == null) return false;
		if (this == that) {
			return true;
		}
		if (that instanceof PdfSearchHistory2) {
			PdfSearchHistory2 t = (PdfSearchHistory2) that;
			return id == t.getId();
		} else {
			return false;
		}
	}

	public String getFilepath()
	{
		return filepath;
	}

	public long getId()
	{
		return id;
	}

	public List<String> getSearchList()
	{
		// Returns the stored list itself, so changes made through it change this history.
		return searchList;
	}

	public String getSha1()
	{
		return sha1;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(id);
	}

	public void setFilepath(String filepath)
	{
		this.filepath = filepath;
	}

	public void setSha1(String sha1)
	{
		this.sha1 = sha1;
	}
}
