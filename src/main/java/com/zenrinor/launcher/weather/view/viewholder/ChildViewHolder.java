/*
 * Holds a child row of a RecyclerView list and passes taps on the row, as the row's position, to a
 * listener.
 */
package com.zenrinor.launcher.weather.view.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ChildViewHolder
  extends RecyclerView.ViewHolder
  implements View.OnClickListener
{
  private ChildListItemClickListener mChildListItemClickListener;
  
  public ChildViewHolder(View view)
  {
    super(view);
  }
  
  @Override
  public void onClick(View view)
  {
    // Taps with no listener set are dropped.
    if (mChildListItemClickListener != null) {
      mChildListItemClickListener.onChildListItemClick(getPosition());
    }
  }
  
  /**
   * Until this runs, taps never reach onClick, because the constructor does not register the row
   * for clicks.
   */
  public void setChildItemClickListener()
  {
    itemView.setOnClickListener(this);
  }
  
  public void setChildListItemClickListener(ChildListItemClickListener listener)
  {
    mChildListItemClickListener = listener;
  }
  
  public static abstract interface ChildListItemClickListener
  {
    public abstract void onChildListItemClick(int position);
  }
}
