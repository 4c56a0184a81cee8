/*
 * Holds the quotes highlighted in one PDF, tied to a file path, a SHA-1 and a numeric id drawn
 * from IdGenerator; equality and hashing use that id alone. Each QuoteData keeps the quoted text,
 * a note, the selection's start and end page and index, and the selected letters of each page as
 * serializable QuoteLetter and QuoteLetters objects. The three-argument constructor migrates a
 * Quote: for each of its QuoteData it reads the letters back through getQuoteLetters and passes
 * them, with the same id, text and positions, to the explicit-field QuoteData constructor.
 */
package ru.quavilio.simplepdfreader.model;

import ru.quavilio.pdfviewer.TextSelectionRange;
import ru.quavilio.pdfviewer.TextSelectView;

import app.core.IdGenerator;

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

public class Quote2 implements Serializable
{
	private static final long serialVersionUID = 1016L;

	private final long id;
	private String filepath;
	private String sha1;
	private final List<QuoteData> quotes;

	public Quote2(String filepath, String sha1)
	{

		id = IdGenerator.getInstance().nextQuoteId();
		this.filepath = filepath;
		this.sha1 = sha1;
		this.quotes = new ArrayList<>();
	}

	public Quote2(String filepath, String sha1, Quote quote)
	{

		// The container gets a new id from IdGenerator, while the ids of the quotes inside are
		// kept from the old Quote, so a later addQuote continues from their maximum.
		id = IdGenerator.getInstance().nextQuoteId();
		this.filepath = filepath;
		this.sha1 = sha1;
		this.quotes = new ArrayList<>();

		for (Quote.QuoteData data : quote.getQuotes()) {
			// getQuoteLetters rebuilds DocLetter objects from the old stored letters, and the
			// QuoteData constructor converts them back into QuoteLetter, so the new quote holds
			// its own letter objects.
			this.quotes.add(new QuoteData(data.getId(), data.getQuote(), data.getPageNum(), data.getStartIndex(), data.getStartPage(), data.getEndIndex(), data.getEndPage(), data.getQuoteLetters()));
		}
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
		// The new id is the largest existing id plus one, or 0 for an empty list; ids 1, 4 and 7
		// give 8. Removed ids below the maximum are never reused, but removing the highest lets
		// the next add take it again.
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
		if (that instanceof Quote2) {
			Quote2 t = (Quote2) that;

			// Only the id is compared, so the path, hash and quote list play no part.
			return id == t.getId();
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
		// Linear scan that returns the first quote with that id, or null if there is none.
		for (QuoteData quoteData : quotes) {
			if (quoteData.getId() == id) {
				return quoteData;
			}
		}
		return null;
	}

	public String getFilepath()
	{
		return filepath;
	}

	public long getId()
	{
		return id;
	}

	public List<QuoteData> getQuotes()
	{
		return quotes;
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

	public void removeAll()
	{
		quotes.clear();
	}

	public int removeQuote(int id)
	{
		// Returns the quote's index before removal, or -1 when the id is absent. With ids [1, 4,
		// 7], removing 7 returns 2. indexOf finds the element just returned by the iterator,
		// because no earlier element had this id.
		int position = -1;
		for (Iterator<QuoteData> iter = quotes.iterator(); iter.hasNext(); ) {
			QuoteData data = iter.next();
			if (data.getId() == id) {
				position = quotes.indexOf(data);
				iter.remove();
				break;
			}
		}
		return position;
	}

	public void setFilepath(String filepath)
	{
		this.filepath = filepath;
	}

	public void setSha1(String sha1)
	{
		this.sha1 = sha1;
	}

	public void updateQuoteNote(int id, String note)
	{
		// Changes only the first quote with that id; an unknown id changes nothing.
		for (QuoteData quoteData : quotes) {
			if (quoteData.getId() == id) {
				quoteData.setNote(note);
				break;
			}
		}
	}

	/**
	 * One saved quote, built either from explicit positions and a page map, as in migration, or
	 * from a live TextSelectView. Both constructors convert each TextSelectionRange into a
	 * QuoteLetters under the same key and start the note as null.
	 */
	public static class QuoteData implements Serializable
	{
		private static final long serialVersionUID = 1017L;

		private final int id;
		private final String quote;
		private final int pageNum;
		private String note;
		private final int startIndex;
		private final int startPage;
		private final int endIndex;
		private final int endPage;
		private final Map<Integer, QuoteLetters> quoteLetters;

		/**
		 * The positions are stored exactly as passed, with no check that start comes before end.
		 */
		public QuoteData(int id, String quote, int page, int startIndex, int startPage, int endIndex, int endPage, Map<Integer, TextSelectionRange> pageTextMap)
		{
			this.id = id;
			this.quote = quote;
			this.pageNum = page;
			this.note = null;
			this.startIndex = startIndex;
			this.startPage = startPage;
			this.endIndex = endIndex;
			this.endPage = endPage;

			this.quoteLetters = new HashMap<>();
			for (Map.Entry<Integer, TextSelectionRange> en : pageTextMap.entrySet()) {
				Integer pg = en.getKey();
				TextSelectionRange pt = en.getValue();
				// pt.reversed becomes the vertical flag, which getQuoteLetters later passes back
				// as the third TextSelectionRange argument.
				this.quoteLetters.put(pg, new QuoteLetters(pt.page, pt.letters, pt.reversed));
			}
		}

		public QuoteData(int id, String quote, int page, TextSelectView textSelectView)
		{
			this.id = id;
			this.quote = quote;
			this.pageNum = page;
			this.note = null;
			// The begin and end positions are read once and stored as ints, so later changes to
			// the view's selection do not reach this quote.
			this.startIndex = textSelectView.getBeginSelect().index;
			this.startPage = textSelectView.getBeginSelect().page;
			this.endIndex = textSelectView.getEndSelect().index;
			this.endPage = textSelectView.getEndSelect().page;

			this.quoteLetters = new HashMap<>();
			for (Map.Entry<Integer, TextSelectionRange> en : textSelectView.getLetters().entrySet()) {
				Integer pg = en.getKey();
				TextSelectionRange pt = en.getValue();
				this.quoteLetters.put(pg, new QuoteLetters(pt.page, pt.letters, pt.reversed));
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

				// Compares id and quote, as hashCode does.
				return id == t.id && quote.equals(t.quote);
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
		 * Returns freshly built DocLetter and TextSelectionRange copies on every call.
		 */
		public Map<Integer, TextSelectionRange> getQuoteLetters()
		{
			// A TreeMap returns the pages in ascending key order, which the stored HashMap does
			// not keep.
			Map<Integer, TextSelectionRange> map = new TreeMap<>();
			for (Map.Entry<Integer, QuoteLetters> en : this.quoteLetters.entrySet()) {
				Integer pg = en.getKey();
				QuoteLetters qls = en.getValue();
				List<DocLetter> cur = new ArrayList<>();
				for (QuoteLetter ql : qls.getLetters()) {
					DocLetter docLetter = new DocLetter(ql.getSymbol(), ql.getBounds(), ql.getGroup());
					// The stored selection flag is applied after the DocLetter is built, because
					// the constructor call does not take it.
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
	 * Serializable copy of one letter: its character, its bounds as four floats (left, top, right,
	 * bottom), its group and whether it is selected.
	 */
	public static class QuoteLetter implements Serializable
	{
		private static final long serialVersionUID = 1019L;

		private final char symbol;
		private final float[] bounds;
		private final int group;
		private final boolean select;

		public QuoteLetter(char symbol, RectF bounds, int group, boolean select)
		{

			this.symbol = symbol;
			// sort() reorders the caller's RectF in place so that left <= right and top <= bottom,
			// turning (10, 20, 5, 8) into (5, 8, 10, 20); a null RectF leaves the bounds at all
			// zeros.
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

				return symbol == t.symbol
					   && group == t.group
					   && select == t.select
					   && Arrays.equals(bounds, t.bounds);

			} else return false;
		}

		public RectF getBounds()
		{
			// A new RectF is built on each call, so the stored floats cannot be changed through
			// it.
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
			// Hashes the fields equals compares; Arrays.hashCode hashes the bounds by content,
			// matching Arrays.equals.
			int ret = Objects.hash(getSymbol(), getGroup(), select) * 31;

			return ret + Arrays.hashCode(bounds);
		}

		public boolean isSelected()
		{
			return select;
		}
	}

	public static class QuoteLetters implements Serializable
	{
		private static final long serialVersionUID = 1018L;

		private final int page;
		private final List<QuoteLetter> letters;
		private final boolean vertical;

		/**
		 * Each DocLetter is converted into a QuoteLetter in list order, so the letter sequence of
		 * the page is kept.
		 */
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

				// Letters are compared pairwise and in order, so the same letters in another order
				// are unequal.
				return page == t.page
					   && vertical == t.vertical
					   && Objects.equals(letters, t.letters);

			} else return false;
		}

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
