package com.rensavia.calendarview;

import android.graphics.Paint;

public class Lib 
{
	// This function keeps only the leading characters of a text string that fit the given width
	 protected static String truncateText(String rawText, float textWidth, float fontSize)
	 {
		Paint paint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(fontSize);
		String truncatedText = "";
		int i = 0;
		while(i < rawText.length())
		{
			// Stops at the first character that overflows, so the result is a prefix and may be
			// empty.
			if( paint.measureText(truncatedText + rawText.substring(i, i + 1)) > textWidth )
			{
				break;
			}
			truncatedText += rawText.substring(i,i+1);
			i++;

		}
		return truncatedText;
		
	 }

	 // This function accepts a text string and wraps it to fit the calendar's cell width and height
		 protected static String[] wrapTextWords(String rawText, float textWidth, float textHeight, float fontSize)
		 {
			String[] wrapText = new String[20]; 
			String[] wrapTextTemp;
			
			// Splits on runs of spaces; a leading space yields an empty first word.
			String[] wordList = rawText.split("[ ]+");
			
			Paint paint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			paint.setTextSize(fontSize);
			
			String currentLine = wordList[0];
			int lineCount = 0;
			
			int i = 1;
			while(i < wordList.length)
			{
				String test = currentLine + " " + wordList[i];
				if( paint.measureText(test) > textWidth )
				{
					wrapText[lineCount] = currentLine;
					lineCount++;

					//if the next word is longer than a line then we need to wrap this one
					if(paint.measureText(wordList[i]) > textWidth)
					{
						wrapTextTemp = wrapWord(wordList[i], textWidth, fontSize);
						// All pieces but the last become lines. The last is carried as currentLine
						// so following words can join it.
						for(int p = 0; p < wrapTextTemp.length - 1; p++)
						{
							if( lineCount < 20)
							{
								wrapText[lineCount] = wrapTextTemp[p];
								lineCount++;
							}
						}
						currentLine = wrapTextTemp[wrapTextTemp.length - 1];
					}
					else
					{
						currentLine = wordList[i];
					}

				}
				else
				{
					currentLine += " " + wordList[i];
					
				}
				//overwrite previous text display if text exceeds maximum height
				if(lineCount >= 20)
				{
					// Steps back to slot 19 so the currentLine written after the loop stays inside
					// the 20-slot array.
					lineCount--;
					break;
				}
				
				i++;
								
			}
			if(currentLine.length() > 0)
			{
				wrapText[lineCount] = currentLine;
				lineCount++;
			}
			//test if there are too many lines for text box
			int maxLines = (int) (textHeight / (-paint.getFontMetrics().top + paint.getFontMetrics().bottom));
			if(maxLines <= lineCount)	
			{
				lineCount = maxLines;
			}
			
			if(lineCount > 20)
			{
				lineCount = 20;
			}
			//copy the array to a trim sized array holding only the lines returned
			String[] wrapReturn = new String[lineCount];
			for(i = 0; i < lineCount; i++)
			{
				wrapReturn[i] = wrapText[i];
			}
			
			return wrapReturn;
		 }

	 //wrap text in two lines
	 protected static String[] wrapText(String rawText, float textWidth, float textHeight, float fontSize)
	 {
		String[] truncatedText = new String[2];
		 
		Paint paint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(fontSize);
		int i = 0;
		// Removes each pair of adjacent spaces rather than collapsing it: "a  b" becomes "ab", and
		// three spaces leave one.
		rawText = rawText.replace("  ", "");
		if(paint.measureText(rawText) > textWidth)
		{
			truncatedText[0] = "";
			truncatedText[1] = "";
			//line1 text
			while(i < rawText.length())
			{
				if( paint.measureText(truncatedText[0] + rawText.substring(i, i + 1)) > textWidth )
				{
					break;
				}
				truncatedText[0] += rawText.substring(i,i+1);
				i++;

			}
			//line2 text
			truncatedText[1] = rawText.substring(i);
			
		}
		else
		{
			truncatedText[0] = rawText;
			truncatedText[1] = "";
		}
		 
		return truncatedText;
		
	 }	
	
	// Splits a single word into lines of characters that fit the given width
	protected static String[] wrapWord(String rawText, float textWidth, float fontSize)
	{
		String[] wrapWordTemp = new String[rawText.length()];
		
		Paint paint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(fontSize);
	
		// rawText must be non-empty; each piece holds at least one character, so wrapWordTemp fits them all.
		String currentLine = rawText.substring(0,1);
		int lineCount = 0;
		
		for(int i = 1; i < rawText.length(); i++)
		{
			String test = currentLine + rawText.substring(i, i + 1);
			
			if( paint.measureText(test) > textWidth )
			{
				wrapWordTemp[lineCount] = currentLine;
				lineCount++;
				// Each line holds at least one character, even if that character alone is wider
				// than textWidth.
				currentLine = rawText.substring(i,i+1);
				
			}
			else
			{
				currentLine += rawText.substring(i,i+1);	
			}
			
		}
		
		if(currentLine.length() > 0)
		{
			wrapWordTemp[lineCount] = currentLine;
			lineCount++;
		}
		
		//copy the array to a trim sized array holding only the lines returned
		String[] wrapReturn = new String[lineCount];
		for(int i = 0; i < lineCount; i++)
		{
			wrapReturn[i] = wrapWordTemp[i];
		}
		
		return wrapReturn;
	}

}
