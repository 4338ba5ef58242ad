/*
 * Keeps the map's markers and route lines in step with places loaded from PlaceDatabase and
 * LocationPrefs. loadLocations fills two lists, saved favorites and route points, and mode picks
 * which list redraw and findByMarker use. Actions on the user's pick (rename, favorite, route
 * point, mock) first look up selectedLocation in locations by exact latitude and longitude,
 * falling back to tempLocation, a picked point held in no list. Changes go to the database and the
 * markers are redrawn; toggleMock also starts VLService with a set or release action and saves the
 * place to prefs.
 */
package com.bravitra.maxxgreen.app.virtuallocation.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.bravitra.maxxgreen.app.virtuallocation.R;
import com.bravitra.maxxgreen.app.virtuallocation.model.Place;
import com.bravitra.maxxgreen.app.virtuallocation.db.PlaceDatabase;
import com.bravitra.maxxgreen.app.virtuallocation.prefs.LocationPrefs;
import com.bravitra.maxxgreen.app.virtuallocation.service.VLService;

import java.util.ArrayList;

public class MapLocationManager {
	private Context context;
	private GoogleMap map;
	// 1000: show saved locations, 1001: show the moving route
	public int mode = 1000;
	/**
	 * locations holds favorites plus the mock place when faking is on; routes holds route points
	 * in order, and each point's index field is its position, as set by addRoutePoint.
	 */
	public ArrayList<Place> locations, routes;
	/**
	 * selectedLocation is the target of the later actions; mockLocation is the place whose kind is
	 * 1.
	 */
	public Place selectedLocation, mockLocation;
	private PlaceDatabase database;
	private LocationPrefs prefs;
	
	// location picked on the map that is not stored in any list yet
	public Place tempLocation;
	
	public MapLocationManager(Context context, GoogleMap map) {
		this.context = context;
		this.map = map;
		
		loadLocations();
	}
	
	/**
	 * Matches by exact double equality between a place's coordinates and the marker position,
	 * searching routes in mode 1001 and locations otherwise, then tempLocation. Returns null when
	 * nothing matches; selectedLocation changes only when select is true.
	 */
	public Place findByMarker(Marker marker, boolean select) {
		
		ArrayList<Place> list = locations;
		
		if (mode == 1001) {
			list = routes;
		}
		
		for (int i = 0; i < list.size(); i++) {
			Place place = list.get(i);
			
			if (place.lat == marker.getPosition().latitude && place.lng == marker.getPosition().longitude) {
				if (select) {
					selectedLocation = place;	
				}
				return place;
			}
		}			
		
		if (tempLocation != null && tempLocation.lat == marker.getPosition().latitude && tempLocation.lng == marker.getPosition().longitude) {
			if (select) {
				selectedLocation = tempLocation;	
			}
			return tempLocation;
		}
		
		return null;
	}
	
	/**
	 * Each call builds new database and prefs objects and replaces both lists, so places from an
	 * earlier call and their marker handles are dropped; reload follows this with redraw to give
	 * the new places markers.
	 */
	public void loadLocations() {
		database = new PlaceDatabase(context);
		locations = (ArrayList<Place>) database.getFavorites();
		routes = (ArrayList<Place>) database.getVirtualMoves();
		
		prefs = new LocationPrefs(context);
		
		if (prefs.isFakeEnabled()) {
			mockLocation = prefs.loadFakeItem();
			
			// If a favorite shares the mock item's coordinates, that list entry is marked and used
			// instead, so one spot is not drawn twice; otherwise the mock item is appended.
			int idx = indexOfLocation(mockLocation);
			if (idx >= 0) {
				Place place = locations.get(idx);
				// kind 1 marks the location currently used as the mock location
				place.kind = 1;
				mockLocation = place;
			} else {
				locations.add(mockLocation);	
			}
		}
	}
	
	/**
	 * Reloads so that redraw walks the list the new mode selects.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		reload();
	}
	
	public void moveCamera(LatLng latlng) {
		// Keeps the current zoom unless it is further out than 15; a zoom of 12 becomes 15, a zoom
		// of 17 stays 17.
		float zoom = map.getCameraPosition().zoom;
		
		if (zoom < 15) {
			zoom = 15;
		}
		
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(new LatLng(latlng.latitude, latlng.longitude))
				.zoom(zoom)
				.build();
		
		map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}
	
	/**
	 * Removes the place's old marker first so markers don't pile up. Icon order: kind 1 (mock)
	 * wins, then a route point (index 0 or more), then a favorite, else a plain pick.
	 */
	public void drawMarker(Place place) {
		if (place.marker != null) {
			place.marker.remove();
		}
		
		MarkerOptions markerOption = null;
		BitmapDescriptor marker = null;
		boolean drawPolyline = false;
		
		if (place.kind == 1) {
			marker = BitmapDescriptorFactory.fromResource(R.drawable.pin_set);
		} else {
			if (place.index >= 0) {
				marker = BitmapDescriptorFactory.fromResource(R.drawable.pin_move);
				
				if (place.index > 0) {
					drawPolyline = true;
				}
				
			} else {
				if (place.favorite == 1) {
					marker = BitmapDescriptorFactory.fromResource(R.drawable.pin_favorite);
				} else {
					marker = BitmapDescriptorFactory.fromResource(R.drawable.pin_current);
				}
			}
		}
		
		if (drawPolyline) {		
			// connect to the previous point of the route
			Place p = routes.get(routes.size() - 2);		
			
			PolylineOptions options = new PolylineOptions()
				.add(new LatLng(p.lat, p.lng), new LatLng(place.lat, place.lng))
				.width(10)
				.color(Color.BLUE)
				.visible(true);			
			
			map.addPolyline(options);
		}
		
		markerOption = new MarkerOptions()
			.position(new LatLng(place.lat, place.lng))
			.title(place.address)
			.icon(marker);
		
		place.marker = map.addMarker(markerOption);
	}
	
	/**
	 * Shows a place on the map. If locations already has a place at the same coordinates, a plain
	 * pick (not mock, favorite or route point) gets its marker replaced by one for the new object,
	 * which is selected while the list keeps the old entry; any other match is kept and selected.
	 * Otherwise isNewAddress decides between appending to locations and holding the place as
	 * tempLocation.
	 */
	public void addLocation(Place place, boolean moveCamera, boolean isNewAddress) {
		
		if (locations == null) {
			locations = new ArrayList<Place>();			
		}
		
		// Clears the marker of the previous unsaved pick before a new one is drawn.
		if (tempLocation != null && tempLocation.marker != null) {
			tempLocation.marker.remove();
		}
		
		MarkerOptions markerOption = null;
		BitmapDescriptor marker = null;
		
		if (place.kind == 1) {
			marker = BitmapDescriptorFactory.fromResource(R.drawable.pin_set);
		} else {
			if (place.index >= 0) {
				marker = BitmapDescriptorFactory.fromResource(R.drawable.pin_move);
			} else {
				if (place.favorite == 1) {
					marker = BitmapDescriptorFactory.fromResource(R.drawable.pin_favorite);
				} else {
					marker = BitmapDescriptorFactory.fromResource(R.drawable.pin_current);
				}
			}
		}
		
		int index = indexOfLocation(place);
		if (index >= 0) {
			Place foundPlace = locations.get(index);
			if (foundPlace.kind != 1 && foundPlace.favorite != 1&& foundPlace.index < 0) {
				if (foundPlace.marker != null) {
					foundPlace.marker.remove();
				}
				
				markerOption = new MarkerOptions()
					.position(new LatLng(place.lat, place.lng))
					.title(place.address)
					.icon(marker);
			
				place.marker = map.addMarker(markerOption);
				
				foundPlace = place;
				
			} 
			
			selectedLocation = foundPlace;
				
		} else {
			markerOption = new MarkerOptions()
				.position(new LatLng(place.lat, place.lng))
				.title(place.address)
				.icon(marker);
			
			place.marker = map.addMarker(markerOption);
			
			if (isNewAddress) {
				locations.add(place);
				selectedLocation = locations.get(locations.size() - 1);
			} else {
				tempLocation = place;
				selectedLocation = tempLocation;
			}
		}
		
		if (moveCamera) {
			moveCamera(new LatLng(place.lat, place.lng));
		}
		
	}
	
	/**
	 * A listed place is renamed and written to the database; a temp pick is renamed only in
	 * memory. Returns false when the selection matches neither.
	 */
	public boolean renameLocation(String name) {
		int index = indexOfLocation(selectedLocation);
		
		if (index >= 0) {
			Place place = locations.get(index);
			place.place = name;
			
			database.updateFavorite(place);
			
			return true;
			
		} else {
			if (tempLocation != null && tempLocation.lat == selectedLocation.lat && tempLocation.lng == selectedLocation.lng) {
				tempLocation.place = name;
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Adding sets the flag and timestamp, keeps the row id from insertFavorite, and moves a temp
	 * pick into locations with a favorite icon. Removing deletes by that row id; the place leaves
	 * the list and the map only when it is neither mock nor route point, otherwise it stays for
	 * its other role. Returns false when the selection matches nothing or the limit is hit.
	 */
	public boolean toggleFavorite(boolean favorite) {
		Place place = null;
		
		int index = indexOfLocation(selectedLocation);
		if (index >= 0) {
			place = locations.get(index);
		} else {
			if (tempLocation != null && tempLocation.lat == selectedLocation.lat && tempLocation.lng == selectedLocation.lng) {
				place = tempLocation;
			}
		}
		
		if (place != null) {
			if (favorite) {
				
				// The limit is checked against the stored favorites count, not the in-memory list;
				// with 40 stored, the 41st add shows the toast and returns false.
				int max = 40;
				int favCount = database.getFavorites().size();
				
				if (favCount >= max) {
					String text = String.format(context.getResources().getString(R.string.toast_cant_add_favorite), max);
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
					return false;
				}
				
				place.favorite = 1;
				place.setTime = System.currentTimeMillis();
				
				place.rowId = database.insertFavorite(place);
					
				if (index < 0) {
					locations.add(place);
					drawMarker(place);
					tempLocation = null;
				}
				
				Toast.makeText(context, R.string.toast_add_favorite, Toast.LENGTH_SHORT).show();
				
			} else {
				place.favorite = 0;
				
				database.deleteFavorite(place.rowId);
				
				if (place.kind != 1 && place.index < 0) {
					place.marker.remove();
					locations.remove(index);
				}
			
				Toast.makeText(context, R.string.toast_remove_favorite, Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * Linear scan by exact coordinate equality, so two places at the same spot count as one;
	 * returns -1 for a null or empty list.
	 */
	public int indexOfLocation(Place p) {
		if (locations == null || locations.size() < 1) {
			return -1;
		} 
		
		for (int i = 0; i <locations.size(); i++) {
			Place place = locations.get(i);
			if (place.lat == p.lat && place.lng == p.lng) {
				return i;
			}
		}
			
		return -1;
	}
	
	/**
	 * map.clear removes every marker and polyline, so all of the chosen list is drawn again.
	 * mockLocation is reset to whichever drawn place has kind 1.
	 */
	public void redraw() {
		map.clear();
		
		ArrayList<Place> list = null;
		boolean drawPolyline = false;
		BitmapDescriptor marker = null;
		
		if (mode == 1001) {
			list = routes;
		} else {
			list = locations;
		}
		
		for (Place place : list) {
			
			// Reset for each place so a line is only drawn for route points after the first.
			drawPolyline = false;
			
			if (place.kind == 1) {
				marker = BitmapDescriptorFactory.fromResource(R.drawable.pin_set);
			} else {
				if (place.index >= 0) {
					marker = BitmapDescriptorFactory.fromResource(R.drawable.pin_move);
					
					if (place.index > 0) {
						drawPolyline = true;
					}
					
				} else {
					if (place.favorite == 1) {
						marker = BitmapDescriptorFactory.fromResource(R.drawable.pin_favorite);
					} else {
						marker = BitmapDescriptorFactory.fromResource(R.drawable.pin_current);
					}
				}
			}
			
			if (drawPolyline) {
				// The line joins each point to the one before it in the route, whichever list is drawn.
				Place p = routes.get(place.index - 1);		
				PolylineOptions options = new PolylineOptions()
					.add(new LatLng(p.lat, p.lng), new LatLng(place.lat, place.lng))
					.width(10)
					.color(Color.BLUE)
					.visible(true);			
				map.addPolyline(options);
			}
			
			MarkerOptions markerOption = new MarkerOptions()
				.position(new LatLng(place.lat, place.lng))
				.title(place.address)
				.icon(marker);
			
			place.marker = map.addMarker(markerOption);
			
			if (place.kind == 1) {
				mockLocation = place;
			}
		}
	}
	
	/**
	 * With reset, stored route points are deleted first, so reload brings routes back empty.
	 */
	public void refresh(boolean reset) {
		if (reset) {
			database.clearVirtualMoves();
		}
		
		reload();
	}
	
	/**
	 * The new point's index is the current routes size, so indexes start at 0; the first point
	 * gets no line, the second (index 1) gets a line to the first. delay is stored as deltaTime. A
	 * favorite added here is the same object in both lists.
	 */
	public boolean addRoutePoint(int delay) {
		Place place = null;
		
		int index = indexOfLocation(selectedLocation);
		if (index >= 0) {
			place = locations.get(index);
		} else {
			if (tempLocation != null && tempLocation.lat == selectedLocation.lat && tempLocation.lng == selectedLocation.lng) {
				place = tempLocation;
			}
		}
		
		if (place != null) {
			
			place.index = routes.size();
			place.deltaTime = delay;
			
			routes.add(place);
			// A temp pick is now held by routes, so it stops being the unsaved pick.
			if (index < 0) {
				tempLocation = null;
			}
			
			drawMarker(place);
			
			database.insertVirtualMove(place);
			
			return true;
		}
		
		return false;
	}
	
	public void reload() {
		loadLocations();
		redraw();
	}
	
	public void reloadAll() {
		reload();
	}
	
	/**
	 * true makes the selected place the mock location, false releases the current one. When
	 * setting, the old mock is demoted first: kind back to 0, redrawn if still a favorite or route
	 * point, else dropped from locations, its marker gone once the closing redraw clears the map.
	 * Both paths save the place to prefs and redraw everything; returns false when no place is
	 * found.
	 */
	public boolean toggleMock(boolean isFake) {
		
		if (mockLocation != null) {
			if (isFake) {
				mockLocation.kind = 0;
				if (mockLocation.favorite == 1 || mockLocation.index >= 0) {
					drawMarker(mockLocation);
				} else {
					locations.remove(mockLocation);
				}
			}
		}
		
		int index = 0;
		Place place = null;
		
		// Setting acts on the selection, releasing on the current mock; either way the
		// tempLocation fallback compares against selectedLocation.
		if (isFake) {
			index = indexOfLocation(selectedLocation);
		} else {
			index = indexOfLocation(mockLocation);
		}
		
		if (index >= 0) {
			place = locations.get(index);
		} else {
			if (tempLocation != null && tempLocation.lat == selectedLocation.lat && tempLocation.lng == selectedLocation.lng) {
				place = tempLocation;
			}
		}
		
		if (place != null) {
			if (isFake) {
				place.kind = 1;
				
				if (index < 0) {
					locations.add(place);
					tempLocation = null;
				}
				
				place.setTime = System.currentTimeMillis();
				drawMarker(place);
				
				// Asks VLService to apply the new location; the history row and mockLocation are
				// updated afterwards.
				Intent i = new Intent(context, VLService.class);
				i.setAction("com.bravitra.maxxgreen.app.virtuallocation.SET_LOCATION");
				context.startService(i);
				
				database.insertHistory(place);
				mockLocation = place;
				
			} else {
				
				place.kind = 0;
				
				// A released place keeps a marker only while it is still a favorite or route
				// point; otherwise it leaves locations.
				if (place.favorite == 1 || place.index >= 0) {
					drawMarker(place);
				} else {
					if (place.marker != null) {
						place.marker.remove();
					}
					locations.remove(index);
				}
				
				mockLocation = null;
				
				Intent i = new Intent(context, VLService.class);
				i.setAction("com.bravitra.maxxgreen.app.virtuallocation.RELESE_LOCATION");
				context.startService(i);
			}
			
			prefs.saveFakeLocation(place);
			redraw();
			
			return true;
		}
		
		return false;
	}
	
}
