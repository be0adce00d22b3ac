/*
 * Receives the directions reply for one route search, converts the JSON into nested Lua tables of
 * routes, legs and steps, and hands the result to the Lua success callback. parseResponse decides
 * the outcome from the status field: OK yields a route table and ZERO_RESULTS an empty Vector. Any
 * other status, or a JSON error, goes to MapRoutes.sendError with a mapped code. copyRouteFields
 * fills the fields common to routes, legs and steps, and summarizeLegs then sets route totals from
 * the legs.
 */
package app.animation;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RouteCallback extends ResponseTask {
	/**
	 * Package-visible because searchRoutes removes the URL through this field; copies share the
	 * same map.
	 */
	Hashtable params;
	private Function successCallback;
	private Function errorCallback;
	
	/**
	 * Used only by copy, which fills the fields afterwards.
	 */
	private RouteCallback(){		
	}
	
	public RouteCallback(Hashtable hash, Function success, Function error) {
		this.params = hash;
		this.successCallback = success;
		this.errorCallback = error;
	}
	
	//convert response to Lua Table
	private Object parseResponse(String response){
		// Parse the json response; failures are reported through errorCallback.
		Object result = null;
		// Returns the value for the success callback, or null. A null response returns null
		// without reporting anything; after an error status or JSONException, the error has
		// already been sent when null comes back.
		LuaTable mainTable = null;
		try {			
			Object status = null;
			if(response != null) {
				JSONObject jObject = new JSONObject(response);
				JSONArray jArray = null;
				//status - MUST BE <code>OK</code> if response is successful.
				if(jObject.has("status")) {
					status = jObject.get("status");
				}
				// An OK reply without routes is relabelled ZERO_RESULTS so it reaches the
				// empty-result branch below and yields an empty Vector.
				if(status!=null && status.equals("OK")) { // If successful then extract routes
					if(jObject.has("routes")){
						jArray = jObject.getJSONArray("routes");
						mainTable = new LuaTable();
						result = mainTable;
					}
					else
					{
						status = "ZERO_RESULTS";							
					}
					for(int i = 0 ;jArray != null && i < jArray.length() ; i++){
						JSONObject routeObj = jArray.getJSONObject(i);
						LuaTable route = new LuaTable();
						copyRouteFields(routeObj, route);
						if(routeObj.has("copyrights")){									
							route.setTable("copyrights", routeObj.get("copyrights"));
						}							
						if(routeObj.has("warnings")){
							route.setTable("warnings", routeObj.get("warnings"));
						}
						// The overview path is decoded into lat/lon tables here, while step paths
						// below stay encoded under encodedPolylinePoints.
						if(routeObj.has("overview_polyline")){
							JSONObject polyLineObj = routeObj.getJSONObject("overview_polyline");
							if(polyLineObj.has("points")){
								String encodedPoints = polyLineObj.getString("points");
								route.setTable("polylinePoints", MapRoutes.decodePolyline(encodedPoints));	//Decoded polyline points.									
							}
						}
						JSONArray legArray = routeObj.has("legs") ? routeObj.getJSONArray("legs") : null;
						LuaTable legs = new LuaTable();
						for(int j = 0; legArray != null && j < legArray.length() ; j++){
							JSONObject legObj = legArray.getJSONObject(j);
							LuaTable leg = new LuaTable();
							copyRouteFields(legObj, leg);
							if(legObj.has("duration_in_traffic")){//duration_in_traffic
								leg.setTable("durationInTraffic", legObj.getJSONObject("duration_in_traffic").get("value"));
							}
						
							if(legObj.has("arrival_time")){ //Arrival time
								leg.setTable("arrivalTime", legObj.getJSONObject("arrival_time").get("value"));
							}
							
							if(legObj.has("departure_time")){ // Departure Time
								leg.setTable("departureTime", legObj.getJSONObject("departure_time").get("value"));
							}

							if(legObj.has("start_address")){ // Human readable start address 
								leg.setTable("startAddress", legObj.get("start_address"));
							}
							
							if(legObj.has("end_address")){ // Human readable end address
								leg.setTable("endAddress", legObj.get("end_address"));
							}

							JSONArray stepArray = legObj.has("steps") ? legObj.getJSONArray("steps") : null;
							LuaTable steps = new LuaTable();
							for(int k = 0; stepArray != null && k < stepArray.length() ; k++){ // Extract steps
								JSONObject stepObj = stepArray.getJSONObject(k);
								LuaTable step = new LuaTable();
								copyRouteFields(stepObj, step);
								if(stepObj.has("html_instructions")){ //Instructions
									step.setTable("instruction", stepObj.get("html_instructions"));
								}
								if(stepObj.has("travel_mode")){ //Transport Mode
									step.setTable("transportMode", stepObj.get("travel_mode"));
								}
								// stepObj is reassigned to the polyline object, so every other
								// step field must be read before this point.
								if(stepObj.has("polyline")){ // Polyline points
									stepObj = stepObj.getJSONObject("polyline");
									if(stepObj.has("points")){
										String points = stepObj.getString("points");
										step.setTable("encodedPolylinePoints",points);
									}
								}
								steps.list.add(step);
							}
							leg.setTable("steps",steps);
							legs.list.add(leg);
						}
						route.setTable("legs",legs);
						// Runs after the legs are attached and overwrites any startLocation,
						// endLocation, distance and duration copied from the route itself; with no
						// legs, those route values stay.
						summarizeLegs(route,legs);
						mainTable.list.add(route);
					}
				}
				if(status!= null && status.equals("ZERO_RESULTS")) {
					result = new Vector();
				}
				else if(status == null || !status.equals("OK")) {				
					String msg = jObject.has("error_message") ? jObject.getString("error_message") : null;
					String error = status != null ? status.toString() : null;
					if(error == null) {
						MapRoutes.sendError(MapRoutes.ERROR_UNKNOWN, msg, errorCallback);
					}
					else if(error.equals("NOT_FOUND")) {
						MapRoutes.sendError(MapRoutes.ERROR_NOT_FOUND, msg, errorCallback);
					}
					else if(error.equals("MAX_WAYPOINTS_EXCEEDED")) {
						MapRoutes.sendError(MapRoutes.ERROR_LIMIT_EXCEEDED, msg, errorCallback);
					}
					else if(error.equals("INVALID_REQUEST")) {
						MapRoutes.sendError(MapRoutes.ERROR_INVALID_ARGUMENT, msg, errorCallback);
					}
					else if(error.equals("OVER_QUERY_LIMIT")) {
						MapRoutes.sendError(MapRoutes.ERROR_LIMIT_EXCEEDED, msg, errorCallback);
					}
					else if(error.equals("REQUEST_DENIED")) {
						MapRoutes.sendError(MapRoutes.ERROR_INVALID_ARGUMENT, msg, errorCallback);
					}
					else if(error.equals("UNKNOWN_ERROR")) {
						MapRoutes.sendError(MapRoutes.ERROR_UNKNOWN, msg, errorCallback);
					}
					else {
						MapRoutes.sendError(MapRoutes.ERROR_UNKNOWN, msg, errorCallback);
					}
				}
			}
		} catch (JSONException e) {
			result = null;
			MapRoutes.sendError(MapRoutes.ERROR_UNKNOWN, e.getMessage(), errorCallback);
		}
		return result;
	}
	
	/**
	 * Takes the start from the first leg and the end from the last, and sums distance and duration
	 * over legs that carry them; legs of 1200 and 800 give 2000. The Double casts rely on the
	 * coerced values stored by copyRouteFields.
	 */
	private static void summarizeLegs(LuaTable route , LuaTable legs) {
		if(route != null && legs.size() != 0  ) {
			route.setTable("startLocation", ((LuaTable)legs.list.get(0)).getTable("startLocation"));
			route.setTable("endLocation", ((LuaTable)legs.list.get(legs.list.size()-1)).getTable("endLocation"));			
			double duration = 0,distance=0;
			LuaTable leg = null;			
			for(int j = 0; j < legs.list.size() ; j++){
				leg = (LuaTable)legs.list.get(j);
				if(leg.map.containsKey("distance")) {
					distance += (Double)leg.map.get("distance");
				}
				if(leg.map.containsKey("duration")) {
					duration += (Double)leg.map.get("duration");
				}
			}
			route.setTable("distance",distance);
			route.setTable("duration",duration);
		}
	}
	
	/**
	 * Coordinates are stored as strings, with JSON lng renamed to lon. Distance and duration take
	 * the nested value and are stored only when coerce accepts it; missing keys are not set.
	 */
	private static void copyRouteFields(JSONObject obj, LuaTable table) throws JSONException {
		if(obj!=null) {
			if(obj.has("start_location")){  // LatLng of start location
				JSONObject startLocObj = obj.getJSONObject("start_location");
				LuaTable startLocation = new LuaTable();
				startLocation.setTable("lat",startLocObj.get("lat").toString());
				startLocation.setTable("lon",startLocObj.get("lng").toString());
				table.setTable("startLocation", startLocation);
			}
			
			if(obj.has("end_location")){ //LatLng of end location
				JSONObject endLocObj = obj.getJSONObject("end_location");
				LuaTable endLocation = new LuaTable();
				endLocation.setTable("lat",endLocObj.get("lat").toString());
				endLocation.setTable("lon",endLocObj.get("lng").toString());
				table.setTable("endLocation", endLocation);			
			}
			if(obj.has("distance")){ // distance between start and end 				
				Object temp = obj.getJSONObject("distance").get("value");
				temp = LuaValues.coerce(temp, 1);
				if(temp != null) {
					table.setTable("distance",temp);
				}
			}
			if(obj.has("duration")){ // duration between start and end
				Object temp = obj.getJSONObject("duration").get("value");
				temp = LuaValues.coerce(temp, 1);
				if(temp != null) {
					table.setTable("duration",temp);
				}
			}
		}
	}

	@Override
	protected void onProgress(int arg0) {
		// Progress updates are ignored
	}

	//success callback
	@Override
	protected void onSuccess(String result, HashMap info) {
		// A null parse result means either no data or an error already reported; exceptions thrown
		// by the Lua callback are swallowed.
		if(successCallback != null){
			Object lResult = null;
			if((lResult = parseResponse(result)) != null){
				try{
					successCallback.execute(new Object[] { lResult });
				}
				catch (Exception e) { }
			}
		}
	}

	//error callback
	@Override
	protected void onFailure(int code, String msg, HashMap info) {			
		// Every transport failure is reported as ERROR_UNKNOWN with the given message.
		if(errorCallback != null) {
			MapRoutes.sendError(MapRoutes.ERROR_UNKNOWN, msg, errorCallback);
		}
	}

	@Override
	protected ResponseTask copy() {
		// The copy shares the params map and both callbacks with this instance instead of
		// duplicating them.
		RouteCallback task = new RouteCallback();
		task.errorCallback = errorCallback;
		task.params = params;
		task.successCallback = successCallback;
		return task;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {		
		// Delegates to copy, so no CloneNotSupportedException is raised here.
		return copy();
	}
}
