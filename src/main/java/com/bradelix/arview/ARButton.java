package com.bradelix.arview;

/**
 * @brief Base class of buttons: a widget that reports touches through an ARViewTouchEventListener.
 */
public class ARButton extends ARViewWidget
{
	public ARViewTouchEventListener mARViewTouchEventListener = null;
	/**
	 * Set on a press inside the button, so onTouchUp fires only when the press also began here.
	 */
	boolean isTouchIn = false;
	/**
	 * the button lying above this button
	 */
	private ARButton onAbove = null;

	/**
	 * creates an ARButton with touch enabled
	 */
	public ARButton()
	{
		bIsTouchEnable = true;
		onAbove = null;
	}
	
	/**
	 * creates an ARButton that lies below onAbove
	 */
	public ARButton(ARButton onAbove)
	{
		this.onAbove = onAbove;
	}

	/**
	 * releases this widget and drops the touch listener
	 */
	@Override
	public void destroy()
	{
		super.destroy();
		mARViewTouchEventListener = null;
	}
	
	/**
	 * Judge whether another button lies above this button
	 */
	public boolean hasAobve()
	{
		if(onAbove==null)
			return false;
		return true;
	}

	/**
	 * Judge whether the touch point is in a widget
	 */
	public boolean isPointIn(float xtouch, float ytouch, ARViewWidget touchwidget)
	{
		boolean ret = false;
		if(!touchwidget.bIsHidden)
		{
			// Rotates the touch offset into the widget's axes. The hit box spans plus or minus
			// scale*scaleX by scale*scaleY, with the edges excluded.
			float x = (float)((xtouch - touchwidget.state.posX)*Math.cos(touchwidget.state.rotation) + (ytouch - touchwidget.state.posY)*Math.sin(touchwidget.state.rotation));
			float y = (float)((ytouch - touchwidget.state.posY)*Math.cos(touchwidget.state.rotation) - (xtouch - touchwidget.state.posX)*Math.sin(touchwidget.state.rotation));
			if((-touchwidget.state.scale*touchwidget.scaleX < x && x < touchwidget.state.scale*touchwidget.scaleX)&&
					(-touchwidget.state.scale*touchwidget.scaleY < y && y < touchwidget.state.scale*touchwidget.scaleY)	)
				ret = true;
		}
		return ret;
	}
	
	/**
	 * Judge whether the touch point is on this button
	 */
	@Override
	public boolean isPointInside(float xtouch,float ytouch)
	{
		boolean ret = false;
		
		// A point covered by any button above this one is not a touch on this one.
		if(bIsTouchEnable && !bIsHidden && !isPointOnAbove(xtouch, ytouch))
		{		   
			ret = isPointIn(xtouch, ytouch, this);
		}
		return ret;
	}
	
	/**
	 * Judge whether the touch point is on the widget which is above this button
	 */
	public boolean isPointOnAbove(float xtouch,float ytouch)
	{
		// Walks the onAbove chain recursively. It is true if any button above contains the point,
		// and the chain must not loop back.
		boolean ret = false;
		if(onAbove==null)
			return ret;
		if(onAbove != null && !onAbove.hasAobve())
			ret = isPointIn(xtouch, ytouch, onAbove);
		else if(onAbove != null && onAbove.hasAobve())
		{
			ret = isPointIn(xtouch, ytouch, onAbove);
			if(ret == false)
				ret = onAbove.isPointOnAbove(xtouch, ytouch);
			else ret = true;
		}
		return ret;
	}
	
	@Override
	public void onTouchBegin(float rxtouch,float rytouch) 
	{
		if(bIsTouchEnable && !bIsHidden && isPointInside(rxtouch,rytouch))
		{
			isTouchIn = true;
			// mARViewTouchEventListener must be set before touches arrive while touch is enabled.
			mARViewTouchEventListener.onTouchDown();
		}
	}

	@Override
	public void onTouchEnd(float rxtouch,float rytouch) 
	{
		// A release outside the button reports nothing; any release ends the press.
		if(bIsTouchEnable && !bIsHidden && isPointInside(rxtouch,rytouch) && isTouchIn)
		{
			mARViewTouchEventListener.onTouchUp();
		}                                                                                                                   
		isTouchIn = false;
	}

	@Override
	public void onTouchMove(float rxtouch,float rytouch) 
	{
		if(bIsTouchEnable && !bIsHidden && isPointInside(rxtouch,rytouch))
		{
		}

	}
	
	
	public void setARViewTouchEventListener(ARViewTouchEventListener mARViewTouchEventListener)
	{
		this.mARViewTouchEventListener = mARViewTouchEventListener;
		// Setting a listener also turns touch on.
		bIsTouchEnable = true;
	}

}
