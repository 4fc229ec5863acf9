/*
 * Callbacks an item animator can fire for RecyclerView add and remove animations: once when each
 * starts, then with its running property animator.
 */
package com.zenrinor.launcher.leftscreen.animation2;

import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.RecyclerView;

public interface ItemAnimationListener {

    void onAddStarting(RecyclerView.ViewHolder holder);

    void onAddAnimating(RecyclerView.ViewHolder holder, ViewPropertyAnimatorCompat animation);

    void onRemoveStarting(RecyclerView.ViewHolder holder);

    void onRemoveAnimating(RecyclerView.ViewHolder holder, ViewPropertyAnimatorCompat animation);
}
