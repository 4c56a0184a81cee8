/*
 * Keeps the quotes highlighted in one book, keyed by SHA-1, each as a QuoteData holding the text,
 * an optional note, the selection's start and end page and index, and the selected letters of each
 * page. Letters are converted on entry from the viewer's DocLetter and TextSelectionRange into the
 * serializable QuoteLetter and QuoteLetters, and rebuilt as new viewer objects by getQuoteLetters.
 * Quote ids are ints local to this list: addQuote assigns them, and lookup, removal and note
 * updates search by them.
 */
package ru.quavilio.simplepdfreader.model;

import ru.quavilio.pdfviewer.TextSelectionRange;
import ru.quavilio.pdfviewer.TextSelectView;

import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import ru.quavilio.pdfium.common.DocLetter;

@Deprecated
public class Quote implements Serializable
{
	private static final long serialVersionUID = 1004L;

	private String bookSha1;
	private final List<QuoteData> quotes;

	public Quote(String sha1)
	{

		this.bookSha1 = sha1;
		this.quotes = new ArrayList<>();
	}

	/**
	 * Добавить цитату
	 *
	 * @param textSelectView Выделение на странице
	 * @param quote          Цитата
	 * @param pageNum        Номер страницы к которой относится выделение
	 * @return QuoteData
	 */
	public QuoteData addQuote(TextSelectView textSelectView, String quote, int pageNum)
	{
		// The new id is the largest existing id plus one, or 0 for an empty list; ids 0, 2 and 5
		// give 6. Gaps left by removals are never filled, but removing the highest id lets the
		// next add reuse it.
		int id = 0;
		if (!quotes.isEmpty()) {
			for (QuoteData data : quotes) {
				if (data.getId() > id) {
					id = data.getId();
				}
			}
			id += 1;
		}

		QuoteData quoteData = new QuoteData(id, quote, pageNum, textSelectView);
		quotes.add(quoteData);

		return quoteData;
	}

	@Override
	public boolean equals(Object that)
	{
		if (this == that) {
			return true;
		}
		if (that instanceof Quote) {
			Quote t = (Quote) that;

			return bookSha1.equals(t.bookSha1);
		} else {
			return false;
		}
	}

	/**
	 * Найти QuoteData в списке
	 *
	 * @param id Id QuoteData
	 * @return QuoteData
	 */
	public QuoteData findQuoteData(int id)
	{
		// Linear scan that returns the first quote with that id, or null when none has it.
		for (QuoteData quoteData : quotes) {
			if (quoteData.getId() == id) {
				return quoteData;
			}
		}
		return null;
	}

	public String getBookSha1()
	{
		return bookSha1;
	}

	public List<QuoteData> getQuotes()
	{
		return quotes;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(bookSha1);
	}

	public void removeAll()
	{
		quotes.clear();
	}

	public int removeQuote(int id)
	{
		// Returns the list index the quote held before removal, or -1 when no quote has that id;
		// removing id 2 from ids [0, 2, 5] returns 1.
		int position = -1;
		for (Iterator<QuoteData> iter = quotes.iterator(); iter.hasNext(); ) {
			QuoteData data = iter.next();
			if (data.getId() == id) {
				// indexOf uses QuoteData.equals, and no element before this one has the same id,
				// so it finds the element the iterator has just returned.
				position = quotes.indexOf(data);
				// Removal goes through the iterator so the list is not changed behind it, and the
				// loop stops at the first match.
				iter.remove();
				break;
			}
		}
		return position;
	}

	public void setBookSha1(String bookSha1)
	{
		this.bookSha1 = bookSha1;
	}

	public void updateQuoteNote(int id, String note)
	{
		// Only the first quote with that id is changed; an unknown id leaves every note as it was.
		for (QuoteData quoteData : quotes) {
			if (quoteData.getId() == id) {
				quoteData.setNote(note);
				break;
			}
		}
	}

	/**
	 * One saved quote. The constructor copies the begin and end positions out of the
	 * TextSelectView and converts each page's TextSelectionRange into a QuoteLetters under the
	 * same map key; the note starts as null and is the only field that can change later.
	 */
	public static class QuoteData implements Serializable
	{
		private static final long serialVersionUID = 1005L;

		private final int id;
		private final String quote;
		private final int pageNum;
		private String note;
		private final int startIndex;
		private final int startPage;
		private final int endIndex;
		private final int endPage;
		private final Map<Integer, QuoteLetters> quoteLetters;

		public QuoteData(int id, String quote, int page, TextSelectView textSelectView)
		{

			this.id = id;
			this.quote = quote;
			this.pageNum = page;
			this.note = null;
			this.startIndex = textSelectView.getBeginSelect().index;
			this.startPage = textSelectView.getBeginSelect().page;
			this.endIndex = textSelectView.getEndSelect().index;
			this.endPage = textSelectView.getEndSelect().page;

			quoteLetters = new HashMap<>();
			for (Map.Entry<Integer, TextSelectionRange> en : textSelectView.getLetters().entrySet()) {
				Integer pg = en.getKey();
				TextSelectionRange pt = en.getValue();
				// pt.reversed is stored as the vertical flag and returned as the third
				// TextSelectionRange argument by getQuoteLetters.
				quoteLetters.put(pg, new QuoteLetters(pt.page, pt.letters, pt.reversed));
			}
		}

		@Override
		public boolean equals(Object that)
		{
			if (this == that) {
				return true;
			}
			if (that instanceof QuoteData) {
				QuoteData t = (QuoteData) that;

				// Equality uses id and quote, as hashCode does.
				return this.id == t.id && this.quote.equals(t.quote);
			} else {
				return false;
			}
		}

		public int getEndIndex()
		{
			return endIndex;
		}

		public int getEndPage()
		{
			return endPage;
		}

		public int getId()
		{
			return id;
		}

		public String getNote()
		{
			return note;
		}

		public int getPageNum()
		{
			return pageNum;
		}

		public String getQuote()
		{
			return quote;
		}

		/**
		 * Rebuilds fresh DocLetter and TextSelectionRange objects on every call, so callers get copies and
		 * cannot alter the stored letters.
		 */
		public Map<Integer, TextSelectionRange> getQuoteLetters()
		{
			// A TreeMap hands the pages back in ascending key order, which the stored HashMap does
			// not keep.
			Map<Integer, TextSelectionRange> map = new TreeMap<>();
			for (Map.Entry<Integer, QuoteLetters> en : this.quoteLetters.entrySet()) {
				Integer pg = en.getKey();
				QuoteLetters qls = en.getValue();
				List<DocLetter> cur = new ArrayList<>();
				for (QuoteLetter ql : qls.getLetters()) {
					DocLetter docLetter = new DocLetter(ql.getSymbol(), ql.getBounds(), ql.getGroup());
					// The selection flag is restored by a separate call after the letter is built.
					docLetter.setSelected(ql.isSelected());
					cur.add(docLetter);
				}
				map.put(pg, new TextSelectionRange(qls.getPage(), cur, qls.isVertical()));
			}
			return map;
		}

		public int getStartIndex()
		{
			return startIndex;
		}

		public int getStartPage()
		{
			return startPage;
		}

		@Override
		public int hashCode()
		{
			return Objects.hash(id, quote);
		}

		public void setNote(String note)
		{
			this.note = note;
		}
	}

	/**
	 * Serializable copy of one letter: its character, its bounds as four floats in left, top,
	 * right, bottom order, its group and its selection flag.
	 */
	public static class QuoteLetter implements Serializable
	{
		private static final long serialVersionUID = 1007L;

		private final char symbol;
		private final float[] bounds;
		private final int group;
		private final boolean select;

		public QuoteLetter(char symbol, RectF bounds, int group, boolean select)
		{

			this.symbol = symbol;
			// sort() reorders the caller's RectF in place so that left <= right and top <= bottom,
			// turning (10, 20, 5, 8) into (5, 8, 10, 20); a null RectF leaves all four bounds at
			// 0.
			if (bounds != null) bounds.sort();
			this.bounds = new float[4];
			if (bounds != null) {
				this.bounds[0] = bounds.left;
				this.bounds[1] = bounds.top;
				this.bounds[2] = bounds.right;
				this.bounds[3] = bounds.bottom;
			}
			this.group = group;
			this.select = select;
		}

		@Override
		public boolean equals(Object that)
		{
			if (this == that) return true;

			if (that instanceof QuoteLetter) {
				QuoteLetter t = (QuoteLetter) that;

				return this.symbol == t.symbol
					   && this.group == t.group
					   && this.select == t.select
					   && Arrays.equals(this.bounds, t.bounds);

			} else return false;
		}

		public RectF getBounds()
		{
			// A new RectF is built on each call, so callers cannot alter the stored bounds.
			return new RectF(bounds[0], bounds[1], bounds[2], bounds[3]);
		}

		public int getGroup()
		{
			return group;
		}

		public char getSymbol()
		{
			return symbol;
		}

		@Override
		public int hashCode()
		{
			// Hashes the same four fields that equals compares, with the bounds hashed by content
			// through Arrays.hashCode.
			int ret = Objects.hash(getSymbol(), getGroup(), select) * 31;

			return ret + Arrays.hashCode(bounds);
		}

		public boolean isSelected()
		{
			return select;
		}
	}

	/**
	 * The selected letters of one page, with the page number and the vertical flag; each DocLetter
	 * is copied into a QuoteLetter, keeping the original order.
	 */
	public static class QuoteLetters implements Serializable
	{
		private static final long serialVersionUID = 1006L;

		private final int page;
		private final List<QuoteLetter> letters;
		private final boolean vertical;

		public QuoteLetters(int page, List<DocLetter> letters, boolean vertical)
		{

			this.page = page;
			this.letters = new ArrayList<>();
			for (DocLetter dl : letters) {
				this.letters.add(new QuoteLetter(dl.getSymbol(), dl.getBounds(), dl.getGroup(), dl.isSelected()));
			}
			this.vertical = vertical;
		}

		@Override
		public boolean equals(Object that)
		{
			if (this == that) return true;

			if (that instanceof QuoteLetters) {
				QuoteLetters t = (QuoteLetters) that;

				// Objects.equals on the two lists compares their letters pairwise, in order, with
				// QuoteLetter.equals.
				return this.page == t.page
					   && this.vertical == t.vertical
					   && Objects.equals(this.letters, t.letters);

			} else return false;
		}

		/**
		 * Returns the stored list itself, not a copy.
		 */
		public List<QuoteLetter> getLetters()
		{
			return letters;
		}

		public int getPage()
		{
			return page;
		}

		@Override
		public int hashCode()
		{
			return Objects.hash(page, letters, vertical);
		}

		public boolean isVertical()
		{
			return vertical;
		}
	}
}
