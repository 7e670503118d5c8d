/*
 * Ordered list of FavoriteClub2 favorites keyed by ClubId, with lookup, single-entry removal and
 * sorting by name. The list given to the constructor and the one list() returns are the object
 * this class modifies.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FavoriteClubs2 implements Serializable{

	private static final long serialVersionUID = 2L;
	
	private ArrayList<FavoriteClub2> _favorites;
		
	public FavoriteClubs2(){
		_favorites = new ArrayList<FavoriteClub2>();
	}
	
	public FavoriteClubs2(ArrayList<FavoriteClub2> favorites){
		_favorites = new ArrayList<FavoriteClub2>();
		_favorites = favorites;
	}
		
	public void add(FavoriteClub2 favorite){
		_favorites.add(favorite);
	}
	
	public void clear(){
		_favorites.clear();
	}
	
	/**
	 * Compares with ClubId.equals(clubId), so a null argument never matches, and an entry whose
	 * ClubId is null throws NullPointerException.
	 */
	public boolean containsId(String clubId) {
		
		if (_favorites.size() == 0) return false;	
		
		for (int x = 0; x < _favorites.size(); x++){
			if (_favorites.get(x).ClubId.equals(clubId))
					return true;
		}
		
		return false;
	}
	
	public int indexOf(String clubId) {
		
		if (_favorites.size() == 0) return -1;	
		
		for (int x = 0; x < _favorites.size(); x++){
			if (_favorites.get(x).ClubId.equals(clubId))
					return x;
		}
		
		return -1;
	}
	
	public FavoriteClub2 get(int index) {
		return _favorites.get(index);
	}
	
	public ArrayList<FavoriteClub2> list(){
		return _favorites;
	}
	
	public void remove(int index){
		_favorites.remove(index);
	}
	
	/**
	 * Removes only the first entry with this id. Duplicates added through add stay in the list.
	 */
	public void removeFavorite(String clubId) {
		if (_favorites.size() == 0) return;		
		for (int x = 0; x < _favorites.size(); x++){
			if (_favorites.get(x).ClubId.equals(clubId)){
				_favorites.remove(x);
				break;
			}
		}
	}
	
	public void set(int index, FavoriteClub2 favorite){
		_favorites.set(index, favorite);
	}
	
	public int size(){
		return _favorites.size();
	}
	
	/**
	 * Sorts in place with String.compareTo on ClubName, so ordering is case-sensitive: "Zeta"
	 * sorts before "alpha". A null ClubName throws.
	 */
	public void SortByName() {
	       Collections.sort(_favorites, new CompareClubName());
	}
	
	
	/**
	 * Typed on Object and casts each argument to FavoriteClass2's sibling FavoriteClub2; it is
	 * only applied to this class's own list.
	 */
	private class CompareClubName implements Comparator<Object> 
	{
	   @Override
	    
	    public int compare(Object o1, Object o2) 
	    {
	        String cn1 = ((FavoriteClub2) o1).ClubName; 
	        String cn2 = ((FavoriteClub2) o2).ClubName; 
	       
	         return cn1.compareTo(cn2);
	    }

	}
	
	
	
}
