/*
 * Gives each search result an integer type code, for example 1 for apps.
 */
package com.zenrinor.launcher.search.item;

public interface SearchResult {

   int getType();

}
