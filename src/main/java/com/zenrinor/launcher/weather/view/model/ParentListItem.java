/*
 * Contract for a list entry that supplies its child items and whether it starts expanded.
 */
package com.zenrinor.launcher.weather.view.model;

import java.util.List;

public abstract interface ParentListItem
{
  public abstract List<?> getChildItemList();
  
  public abstract boolean isInitiallyExpanded();
}
