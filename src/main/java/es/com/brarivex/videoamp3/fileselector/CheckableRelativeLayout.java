/*
 * A RelativeLayout that can be checked as a whole, as a list row needs. Once inflation finishes it
 * collects every Checkable view anywhere beneath it, and setChecked or toggle on the layout is
 * passed on to each of them. The list is filled only in onFinishInflate, so views added later are
 * not reached.
 */
package es.com.brarivex.videoamp3.fileselector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable
{
  /**
   * State reported by isChecked, kept apart from the states of the collected children.
   */
  private boolean checked;

  private List<Checkable> checkables;

public CheckableRelativeLayout(Context context, AttributeSet attrs)
{
    super(context, attrs);

    init(attrs);
}

public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle)
{
    super(context, attrs, defStyle);

    init(attrs);
}

private void init(AttributeSet attrs)
{
    this.checked = false;
    this.checkables = new ArrayList<>(5);
}

/**
 * Search a tree for all checkable objects and save them in a list.
 * 
 * @param v The View to search for checkable objects.
 */
private void collectCheckables(View v)
{
    // Depth-first walk: a view that is both Checkable and a ViewGroup is added, and its children
    // are still searched.
    if (v instanceof Checkable)
        checkables.add((Checkable) v);

    if (v instanceof ViewGroup)
    {
        ViewGroup vGroup = (ViewGroup) v;
        int children = vGroup.getChildCount();
        for (int i = 0; i < children; i++)
            collectCheckables(vGroup.getChildAt(i));
    }
}

@Override
public boolean isChecked()
{
    return this.checked;
}

@Override
protected void onFinishInflate()
{
    super.onFinishInflate();

    // Collect all Checkable descendants once inflation is done.
    int children = getChildCount();
    for (int i = 0; i < children; i++)
        collectCheckables(getChildAt(i));
}

@Override
public void setChecked(boolean checked)
{
    this.checked = checked;

    for(Checkable c : checkables)
        c.setChecked(checked);
}

@Override
public void toggle()
{
    // Each child is flipped on its own, so a child whose state already differs from this layout's
    // keeps differing.
    this.checked = !this.checked;

    for(Checkable c : checkables)
        c.toggle();
}
}
