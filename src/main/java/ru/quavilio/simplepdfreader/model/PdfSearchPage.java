/*
 * Value object for one search hit (the page number, the searched text and the DocFindWord match)
 * whose equals, hashCode and toString all work over those three fields in a fixed order.
 */
package ru.quavilio.simplepdfreader.model;

import app.common.PrefKeys;

import java.util.Arrays;

import ru.quavilio.pdfium.common.DocFindWord;

public final class PdfSearchPage extends PrefKeys
{

	private final int pageNum;
	private final String searchText;
	private final DocFindWord findWord;

	public PdfSearchPage(int pageNum, String searchText, DocFindWord findWord)
	{

		this.pageNum = pageNum;
		this.searchText = searchText;
		this.findWord = findWord;
	}

	@Override
	public final boolean equals(Object obj)
	{
		boolean result = false;
		if (obj != null) {
			Class<?> cls = obj.getClass();
			// Requires the exact class rather than instanceof. The fields are boxed into arrays
			// and compared element by element with Arrays.equals, which calls DocFindWord's equals
			// for the match and treats two null texts as equal.
			if (PdfSearchPage.class == cls) {
				Object[] fields = {pageNum, searchText, findWord};
				PdfSearchPage page = (PdfSearchPage) obj;
				result = Arrays.equals(fields, new Object[]{Integer.valueOf(page.pageNum), page.searchText, page.findWord});
			}
		}
		return result;
	}

	public DocFindWord findWord()
	{
		return findWord;
	}

	@Override
	public final int hashCode()
	{
		// The fields' array hash is multiplied by 31 and added to the class's hash; equal objects
		// agree because both methods use the same three fields.
		int hash = Arrays.hashCode(new Object[]{Integer.valueOf(pageNum), searchText, findWord}) * 31;
		return PdfSearchPage.class.hashCode() + hash;
	}

	public int pageNum()
	{
		return pageNum;
	}

	public String searchText()
	{
		return searchText;
	}

	@Override
	public final String toString()
	{
		int i = 0;
		Object[] values = {pageNum, searchText, findWord};
		String[] names;
		// The names string is a non-empty constant, so the split branch runs and yields three
		// names, paired by index with the three values.
		if ("pageNum;searchText;findWord".length() == 0) {
			names = new String[0];
		} else {
			names = "pageNum;searchText;findWord".split(";");
		}
		StringBuilder builder = new StringBuilder("PdfSearchPage[");
		// For page 3 and text "abc" this builds PdfSearchPage[pageNum=3, searchText=abc,
		// findWord=…], with the match printed by its own toString.
		for (; i < names.length; i++) {
			builder.append(names[i]);
			builder.append("=");
			builder.append(values[i]);
			if (i != names.length - 1) {
				builder.append(", ");
			}
		}
		return builder.append("]").toString();
	}
}
