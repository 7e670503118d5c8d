/*
 * List of FavoriteInstructor2 favorites keyed by InstructorId, with lookup, single-entry removal
 * and an SQL value list. The list given to the constructor and the one list() returns are the
 * object modified here, so changes show on both sides.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.util.ArrayList;

public class FavoriteInstructors2 implements Serializable{
	
	private static final long serialVersionUID = 2L;
	
	private ArrayList<FavoriteInstructor2> _favorites;
		
	public FavoriteInstructors2(){
		_favorites = new ArrayList<FavoriteInstructor2>();
	}
	
	public FavoriteInstructors2(ArrayList<FavoriteInstructor2> favorites){
		_favorites = new ArrayList<FavoriteInstructor2>();
		_favorites = favorites;
	}
		
	public void add(FavoriteInstructor2 favorite){
		_favorites.add(favorite);
	}
	
	/**
	 * Wraps the id in a new favorite stamped with the current time. It does not check for an
	 * existing entry, so repeated calls add duplicates.
	 */
	public void add(int instructorId){
		FavoriteInstructor2 favorite = new FavoriteInstructor2(instructorId);
		_favorites.add(favorite);
	}
	
	public void clear(){
		_favorites.clear();
	}
	
	public boolean containsId(int instructorId) {
		
		if (_favorites.size() == 0) return false;	
		
		for (int x = 0; x < _favorites.size(); x++){
			if (_favorites.get(x).InstructorId == instructorId)
					return true;
		}
		
		return false;
	}
	
	public int indexOf(int instructorId) {
		
		if (_favorites.size() == 0) return -1;	
		
		for (int x = 0; x < _favorites.size(); x++){
			if (_favorites.get(x).InstructorId == instructorId)
					return x;
		}
		
		return -1;
	}
	
	public FavoriteInstructor2 get(int index) {
		return _favorites.get(index);
	}
	
	public ArrayList<FavoriteInstructor2> list(){
		return _favorites;
	}
	
	/**
	 * Quotes each numeric id as text: ids 4 and 17 give '4','17', and an empty list gives "".
	 */
	public String listForSql(){
		
		StringBuilder sb = new StringBuilder();
		for (int x = 0; x < _favorites.size(); x++){
			sb.append("'" + _favorites.get(x).InstructorId + "'");
			if (x < (_favorites.size() -1)){
				sb.append(",");
			}
		}
		
		return sb.toString();
	}
	
	public void remove(int index){
		_favorites.remove(index);
	}
	
	/**
	 * Removes only the first matching entry and then stops, so the loop never steps past a shifted
	 * element.
	 */
	public void removeFavorite(int instructorId) {
		if (_favorites.size() == 0) return;		
		for (int x = 0; x < _favorites.size(); x++){
			if (_favorites.get(x).InstructorId == instructorId){
				_favorites.remove(x);
				break;
			}
		}
	}
	
	public void set(int index, FavoriteInstructor2 favorite){
		_favorites.set(index, favorite);
	}
	
	public int size(){
		return _favorites.size();
	}
	
}
