package com.rensavia.calendarview;

/**
 * @see CellData
 */
public class CellText
{
	protected int _fontColor;
	protected int _backgroundColor;
	protected String _text;
	
	/**
	 * Initializes a CellText instance with the given <i>text</i> and the default settings
	 * for other customizable parameters.
	 * @param text Text to display on the cell
	 */
	public CellText(String text)
	{
		// Both colors default to 0; the text is stored as given, including null.
		this._fontColor = 0;
		this._backgroundColor= 0;
		this._text = text;
	}
	
	/**
	 * Initializes a CellText instance with the given <i>text</i>, text <i>font color</i>
	 * and text <i>background color</i>.
	 * @param text Text to display on the cell
	 * @param fontColor Text font color
	 * @param backgroundColor Text background color
	 */
	public CellText(String text, int fontColor, int backgroundColor)
	{
		// Colors are stored as given, with no range check.
		this._text = text;
		this._fontColor = fontColor;
		this._backgroundColor = backgroundColor;
	}
	
}
