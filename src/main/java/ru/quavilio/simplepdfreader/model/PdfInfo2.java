/*
 * Holds the saved view state of one PDF (page, zoom and the two pan offsets) together with its
 * file path, SHA-1 and a numeric id taken from IdGenerator when the object is built. The second
 * constructor carries the view state over from a PdfInfo object but takes a new path and hash.
 * Equality and hashing use only the id, so changing the path, hash or position through the setters
 * never moves an instance within a hash set or map.
 */
package ru.quavilio.simplepdfreader.model;

import app.core.IdGenerator;

import java.io.Serializable;
import java.util.Objects;

public class PdfInfo2 implements Serializable
{
	private static final long serialVersionUID = 1014L;

	private final long id;
	private String filepath;
	private String sha1;
	private int page;
	private float zoom;
	private float offsetX;
	private float offsetY;

	public PdfInfo2(String filepath, String sha1)
	{

		id = IdGenerator.getInstance().nextPdfInfoId();
		this.filepath = filepath;
		this.sha1 = sha1;
		// A fresh record starts on page 0 at zoom 1 with no pan offset.
		this.page = 0;
		this.zoom = 1f;
		this.offsetX = 0;
		this.offsetY = 0;
	}

	public PdfInfo2(String filepath, String sha1, PdfInfo pdfInfo)
	{

		// The id is drawn afresh from IdGenerator rather than copied from pdfInfo, so the new
		// record is unequal to any earlier one unless the ids match.
		id = IdGenerator.getInstance().nextPdfInfoId();
		this.filepath = filepath;
		this.sha1 = sha1;
		this.page = pdfInfo.getPage();
		this.zoom = pdfInfo.getZoom();
		this.offsetX = pdfInfo.getOffsetX();
		this.offsetY = pdfInfo.getOffsetY();
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		PdfInfo2 pdfInfo2 = (PdfInfo2) o;

		// Only the id is compared: two records for the same path and hash with different ids are
		// unequal.
		return id == pdfInfo2.getId();
	}

	public String getFilepath()
	{
		return filepath;
	}

	public long getId()
	{
		return id;
	}

	public float getOffsetX()
	{
		return offsetX;
	}

	public float getOffsetY()
	{
		return offsetY;
	}

	public int getPage()
	{
		return page;
	}

	public String getSha1()
	{
		return sha1;
	}

	public float getZoom()
	{
		return zoom;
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

	public void setOffsetX(float offsetX)
	{
		this.offsetX = offsetX;
	}

	public void setOffsetY(float offsetY)
	{
		this.offsetY = offsetY;
	}

	public void setPage(int page)
	{
		this.page = page;
	}

	public void setSha1(String sha1)
	{
		this.sha1 = sha1;
	}

	public void setZoom(float zoom)
	{
		this.zoom = zoom;
	}
}
