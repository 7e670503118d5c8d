/*
 * Keeps a serializable list of geofence targets that can be looked up by a unique name or by a
 * numeric id. addTarget inserts or replaces a target by name and gets ids from getNextId. The
 * getters, removers and updateTarget match on id or name and act only on the first match.
 */
package com.garrorex.lib;

import java.io.Serializable;
import java.util.ArrayList;

public class GeofenceSettings implements Serializable {
	private static final long serialVersionUID = 1L;
	int defaultRadious=75;
	ArrayList<GeofenceTarget> targets=new ArrayList<GeofenceTarget> ();
	
	// Add or Update target
	public void addTarget(GeofenceTarget target) {
		for(int i=0;i<targets.size();i++){
			if(targets.get(i).name.equals(target.name)){
				// A replacement sent with id 0 takes the stored target's id, so the id stays the
				// same across an update by name.
				if(target.id==0) target.id=targets.get(i).id;
				targets.set(i, target);
				return;
			}
		}
		// Any nonzero id the caller already set is kept as given.
		if(target.id==0)
			target.id=getNextId();
		targets.add(target);
	}
	
	// Get Target based on id
	public GeofenceTarget getTarget(int id){
		
		for(int i=0;i<targets.size();i++){
			if(id==targets.get(i).id)
				return targets.get(i);
		}
		return null;
	}
	
	// Get Target based on name
	public GeofenceTarget getTarget(String name){
		
		for(int i=0;i<targets.size();i++){
			if(name.equals(targets.get(i).name))
				return targets.get(i);
		}
		return null;
	}
	
	// Get all targets
	public ArrayList<GeofenceTarget> getTargets() {
		// Returns the live list, so callers that change it change these settings.
		return targets;
	}
	
	// Get a new id number
	public int getNextId() { 
		if(targets.size()==0)
			return 1;
		int id=0;
		int i=1;
		WILE_NEW_ID: while(i<100){
			for(int i2=0;i2<targets.size();i2++){
				if(targets.get(i2).id==i){
					id=i;
					i++;
					continue WILE_NEW_ID;
				}
			}
			return i;
		}
		return id+1;
	}
	
	// Remove target based on id
	public void removeTarget(int id) {
		for(int i=0;i<targets.size();i++){
			if(id==targets.get(i).id){
				targets.remove(i);
				break;
			}
		}				
	}
	
	// Remove target based on name
	public void removeTarget(String name) {
		for(int i=0;i<targets.size();i++){
			if(name.equals(targets.get(i).name)){
				targets.remove(i);
				break;
			}
		}				
	}
	
	// Update existing target
	public void updateTarget(GeofenceTarget target) {
		for(int i=0;i<targets.size();i++){
			if(target.id==targets.get(i).id){
				targets.set(i, target);
				break;
			}
		}		
	}
}
