/*
 * Lazily created singleton that appends debug text to one string and copies it into a TextView on
 * demand.
 */
package HSAR;

import android.widget.TextView;

public class HSARDebug
{
	private static HSARDebug sHolder = null; 
	
	private String debugBuffer = new String();
	
	private TextView debugTextView;

	public synchronized static HSARDebug instance()
	{
		if(sHolder == null)
		{
			sHolder = new HSARDebug();
		}
		return sHolder;
	}	
	
	public void addDebugBuffer(String text)
	{
		debugBuffer += text;
	}
	
	public void clearDebugBuffer()
	{
		debugBuffer = new String();
	}

	public void printDebugBuffer()
	{
		// Throws NullPointerException until setDebugTextView has supplied a view.
		debugTextView.setText(debugBuffer);
	}

	public void setDebugTextView(TextView textView)
	{
		debugTextView = textView;
	}
}
