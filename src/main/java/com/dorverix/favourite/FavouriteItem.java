package com.dorverix.favourite;

/**
 * FavouriteItem is the model class for the data row in favourites list.
 *
 */
public final class FavouriteItem
{
	/**
	 * The _id row key. removeFavourite takes it as a String.
	 */
	public int favouriteId;
	public String name;
	public String address;
	public String date;
	public String body;
	public boolean isMe;
}
