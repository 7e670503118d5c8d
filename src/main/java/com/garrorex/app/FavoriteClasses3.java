/*
 * Keeps the user's favorite classes as a list of FavoriteClass2 and answers lookups, removals and
 * an SQL value list built from them. An entry with empty ClassHours stands for a whole class; an
 * entry with a day and hours stands for one session. The two-argument containsId and
 * removeFavorite match only whole-class entries, while the day-aware overloads go through indexOf.
 * The list passed to the constructor and the one list() returns are the object modified here, so
 * changes show on both sides.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FavoriteClasses3 implements Serializable {

	private static final long serialVersionUID = 3L;

	private ArrayList<FavoriteClass2> _favorites;

	public FavoriteClasses3() {
		_favorites = new ArrayList<FavoriteClass2>();
	}

	public FavoriteClasses3(ArrayList<FavoriteClass2> favorites) {
		_favorites = new ArrayList<FavoriteClass2>();
		_favorites = favorites;
	}

	public void add(FavoriteClass2 favorite) {
		_favorites.add(favorite);
	}

	public void clear() {
		_favorites.clear();
	}

	public boolean containsId(String clubId, String classId) {
		if (_favorites.size() == 0)
			return false;

		for (int x = 0; x < _favorites.size(); x++) {
			if (_favorites.get(x).ClubId.equals(clubId)
					&& _favorites.get(x).ClassId.equals(classId))
				if (_favorites.get(x).ClassHours.equals("")) {
					return true;
				}
		}

		return false;
	}

	/**
	 * Builds a throwaway FavoriteClass2 so the text is parsed exactly as setClassDayAndTime does,
	 * then matches on its day and hours. Text that no pattern parses gives day 0 and empty hours,
	 * which matches a whole-class entry.
	 */
	public boolean containsId(String clubId, String classId, String classDayTime) {
		FavoriteClass2 f = new FavoriteClass2(clubId, classId, classDayTime);

		return indexOf(f.ClubId,f.ClassId,f.ClassDay,f.ClassHours) >= 0;
	}

	public boolean containsId(String clubId, String classId, int classDay, String classHours) {
		return indexOf(clubId, classId, classDay, classHours) >= 0;
	}
	
	/**
	 * Linear scan that returns the first position where club, class, day and hours all equal the
	 * arguments, or -1. The removal overloads use this position.
	 */
	public int indexOf(String clubId, String classId, int classDay, String classHours) {
		if (_favorites.size() == 0)
			return -1;

		for (int x = 0; x < _favorites.size(); x++) {
			FavoriteClass2 fav = _favorites.get(x);
		 
			if (fav.ClubId.equals(clubId)
					&& fav.ClassId.equals(classId))
				if (fav.ClassDay == classDay && fav.ClassHours.equals(classHours)) {
					return x;
				}
		}

		return -1;
	}

	public FavoriteClass2 get(int index) {
		return _favorites.get(index);
	}

	public ArrayList<FavoriteClass2> list() {
		return _favorites;
	}

	/**
	 * Joins the class ids as quoted, comma-separated values: ids A1 and B2 give 'A1','B2', and an
	 * empty list gives "".
	 */
	public String listForSql() {

		StringBuilder sb = new StringBuilder();
		for (int x = 0; x < _favorites.size(); x++) {
			sb.append("'" + _favorites.get(x).ClassId + "'");
			if (x < (_favorites.size() - 1)) {
				sb.append(",");
			}
		}

		return sb.toString();
	}

	public void remove(int index) {
		_favorites.remove(index);
	}

	public void removeFavorite(String clubId, String classId) {
		
		if (_favorites.size() == 0)
			return;
		
		for (int x = 0; x < _favorites.size(); x++) {
			if (_favorites.get(x).ClubId.equals(clubId)
					&& _favorites.get(x).ClassId.equals(classId)) 
				if (_favorites.get(x).ClassHours.equals("")) {
					_favorites.remove(x);
					// Stops after the first match, so only one entry is removed and no element is
					// skipped by removing while iterating.
					break;
				}
		}
	}

	public void removeFavorite(String clubId, String classId, String classDayTime) {
		try {
			// Expects the "EEEE hh:mma" text that ClassDayTime produces and turns it back into a
			// day number and an hours string so indexOf can compare stored forms. Text in any
			// other form removes nothing.
			Date dt = (new SimpleDateFormat("EEEE hh:mma").parse(classDayTime));
			Calendar cal = Calendar.getInstance();
			cal.setTime(dt);
			String classHours = new SimpleDateFormat("HH:mm:ss.sss").format(dt);
			
			
			int x =  indexOf(clubId,classId,cal.get(Calendar.DAY_OF_WEEK),classHours);
			if (x >= 0){
				_favorites.remove(x);
			}
		} 
		catch (Exception ex) { }
	}
	
	public void removeFavorite(String clubId, String classId, int classDay, String classHours) {
		int x =  indexOf(clubId,classId,classDay,classHours);
		if (x >= 0){
			_favorites.remove(x);
		}
	}
	

	public void set(int index, FavoriteClass2 favorite) {
		_favorites.set(index, favorite);
	}

	public int size() {
		return _favorites.size();
	}

	public boolean containsId(String clubId, String classId, long modifiedDate) {
		return false;
	}

}
