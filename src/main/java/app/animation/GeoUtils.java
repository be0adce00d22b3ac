/*
 * Tests where a LatLng lies against a polygon or polyline on a sphere. Containment is decided by
 * counting edge crossings, and the edge tests compare the distance to each edge with a tolerance
 * in meters. Edges are treated either as great-circle arcs or as straight lines in Mercator space,
 * with degrees turned into radians and longitude gaps wrapped into [-PI, PI). Separately, an
 * instance keeps the child weights of a ContainerLayout summing to one with a spacer view it owns.
 */
package app.animation;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.solvavo.api.ui.ContainerLayout;

import java.util.Iterator;
import java.util.List;

public class GeoUtils {

    private ContainerLayout layout = null;
	/**
	 * The spacer added by updateSpacer, or null when none is present; it is left out when the
	 * weights are summed.
	 */
	private View view = null;

	public GeoUtils(ContainerLayout layout) {
		this.layout = layout;
	}

	
	/**
	 * Mercator y of a latitude in radians, ln(tan(lat/2 + PI/4)): 0 at the equator, growing
	 * without bound toward the poles.
	 */
	static double mercatorY(double latitude) {
		return Math.log(Math.tan((latitude * 0.5) + (Math.PI * 0.25)));
	}

	
	// Wraps an angle into [-PI, PI); the range arguments are not used.
	static double normalizeRadians(double radians, double angleOffset, double angleRange) {
		if (radians >= -Math.PI && radians < Math.PI) {
			return radians;
		}
		// Shifts by PI, takes the remainder, adds a full turn because Java's % keeps a negative
		// sign, reduces again and shifts back. For 4 this gives 0.858, 7.142, 0.858 and then
		// -2.283, which is 4 - 2PI.
		var angle = ((radians + Math.PI) % (Math.PI * 2));
		angle += Math.PI * 2;
		return angle % (Math.PI * 2) - Math.PI;
	}
	
	// Ray casting on the Mercator projection: an odd number of crossed edges means the point is inside.
	public static boolean containsLocation(LatLng point, List polygon, boolean geodesic) {
        var size = polygon.size();
        
        if (size != 0) {
        	var fromLatitude = Math.toRadians(point.latitude);
        	var fromLongitude = Math.toRadians(point.longitude);
        	var intersectingCount = 0;
        	// An empty polygon returns false. Starting from the last vertex makes the first edge
        	// tested the closing edge from the last vertex to the first.
        	var lastPoint = (LatLng) polygon.get(size - 1);
        	double lat1Radians = Math.toRadians(lastPoint.latitude);
            var lng1Radians = Math.toRadians(lastPoint.longitude);
            
            for (Iterator polygonPointsIterator = polygon.iterator(); polygonPointsIterator.hasNext();) {
				var polygonPoint = (LatLng) polygonPointsIterator.next();
				// Gives the point's longitude east of the current edge start; a point equal to
				// that start returns true before any crossing is counted.
				var deltaEast = normalizeRadians((fromLongitude - lng1Radians), -Math.PI, Math.PI);
				if (fromLatitude == lat1Radians && deltaEast == 0) {
                    return true;
                }
                var lat2Radians = Math.toRadians(polygonPoint.latitude);
                var lng2Radians = Math.toRadians(polygonPoint.longitude);
                var deltaForward = normalizeRadians((lng2Radians - lng1Radians), -Math.PI, Math.PI);
                
                boolean intersects;
                // The point's meridian misses the edge when deltaEast lies outside the edge's
                // eastward span. For example, deltaForward 0.2 and deltaEast 0.3 counts no
                // crossing.
                if ((deltaEast >= 0 && deltaEast >= deltaForward) || ((deltaEast < 0) && (deltaEast < deltaForward))) {
                	intersects = false;
                } else if (fromLatitude <= -(Math.PI / 2)) {
                    // Definitely not in (if it were, it would be and edge case).
                	intersects = false;
                } else if (
                		(lat1Radians <= -(Math.PI / 2)) || (lat2Radians <= -(Math.PI / 2)) 
                		|| (lat1Radians >= (Math.PI / 2)) || (lat2Radians >= (Math.PI / 2))) {
                	intersects = false;
                } else if (deltaForward <= -Math.PI) {
                	// An edge whose wrapped span is -PI, the lowest value normalizeRadians
                	// returns, is skipped.
                	intersects = false;
                } else {
                    // Interpolates linearly to the latitude on the edge at the point's longitude,
                    // deltaEast/deltaForward of the way from lat1 to lat2. With deltaForward 0.4,
                    // deltaEast 0.1, lat1 0.2 and lat2 0.6 this gives (0.3*0.2 + 0.6*0.1)/0.4 =
                    // 0.3.
                    var deltaLat = ((deltaForward - deltaEast) * lat1Radians + lat2Radians * deltaEast) / deltaForward;
                    
                    if ((lat1Radians >= 0) && (lat2Radians >= 0) && (fromLatitude < deltaLat)) {
                        // intersection north of P.
                    	intersects = false;
                    } else if ((lat1Radians <= 0) && (lat2Radians <= 0) && fromLatitude >= deltaLat) {
                        // intersection south of P.
                    	intersects = true;
                    } else if (fromLatitude >= (Math.PI / 2)) {
                        // intersection north pole.
                    	intersects = true;
                    } else {
                    	if (geodesic) {
                    		// Great-circle edges are compared by the tangent of the edge latitude at
                    		// the point's longitude. A crossing counts when the edge passes south of
                    		// the point.
                    		intersects = Math.tan(fromLatitude)
                    				>= (Math.tan(lat1Radians) * Math.sin(deltaForward - deltaEast) + Math.tan(lat2Radians) * Math.sin(deltaEast)) / Math.sin(deltaForward);
                    	} else {
                    	// Straight edges in Mercator space are handled by interpolating the edge's
                    	// Mercator y linearly at the point's longitude. The crossing counts when
                    	// the point is at or north of that y.
                    	intersects = mercatorY(fromLatitude)
                    			>= (mercatorY(lat1Radians) * (deltaForward - deltaEast) + mercatorY(lat2Radians) * deltaEast) / deltaForward;
                    	}
                    }
                }
                lng1Radians = lng2Radians;
                lat1Radians = lat2Radians;
                if (intersects) {
                	intersectingCount += 1;
                }
			}
            // Bit 0 tests whether the crossing count is odd: 3 crossings give true, 2 give false.
            return ((intersectingCount & 1) != 0);
		}
		return false;
	}
	
	
	public static boolean isOnClosedEdge(LatLng point, List polygon, boolean geodesic, double toleranceMeters) {
		return isLocationOnEdge(point, polygon, true, geodesic, toleranceMeters);
	}

	// Checks whether the point lies within the tolerance (in meters) of any edge of the polyline or polygon.
	private static boolean isLocationOnEdge(LatLng point, List poly, boolean closed, boolean geodesic, double toleranceEarth) {
        var size = poly.size();
        
        if (size == 0) {
        	return false;
		}

        // Turns meters into an angle on a sphere of radius 6371009 m, so 100 m is about 1.57e-5
        // rad. Distances are then compared as haversines, which rise with the angle over [0, PI]
        // and so keep the same order.
        var tolerance = toleranceEarth / 6371009d;
        var havTolerance = haversine(tolerance);
        var lat3 = Math.toRadians(point.latitude);
        var lng3 = Math.toRadians(point.longitude);
        
        // Closed shapes begin with the edge from the last vertex to the first. Open ones begin at
        // vertex 0, so their first step pairs vertex 0 with itself.
        var index = closed ? (size - 1) : 0;
        
        var vertex1 = (LatLng) poly.get(index);
        var lat1 = Math.toRadians(vertex1.latitude);
        var lng1 = Math.toRadians(vertex1.longitude);
        
        if (geodesic) {
            for (Iterator vertexIterator = poly.iterator(); vertexIterator.hasNext();) {
    			var vertex2 = (LatLng) vertexIterator.next();
    			var lat2 = Math.toRadians(vertex2.latitude);
                var lng2 = Math.toRadians(vertex2.longitude);
                var havDist13 = haversineDistance(lat1, lat3, lng1 - lng3);
                boolean onSegment;
                // A point within tolerance of either endpoint counts as on the edge at once.
                if (havDist13 <= havTolerance) {
                	onSegment = true;
                } else {
                	var havDist23 = haversineDistance(lat2, lat3, lng2 - lng3);
                	if (havDist23 <= havTolerance) {
                		onSegment = true;
                	} else {
                		var sinLat1 = Math.sin(lat1);
                		var cosLat2 = Math.cos(lat2);
                		var cosLat3 = Math.cos(lat3);
                		var lng31 = lng3 - lng1;
                		var lng21 = lng2 - lng1;
                		var x = Math.sin(lng31) * cosLat3;
                		var x2 = Math.sin(lng21) * cosLat2;
                		var y = cosLat3 * (2 * sinLat1) * haversine(lng31) + Math.sin(lat3 - lat1);
                		var y2 = sinLat1 * 2 * cosLat2 * haversine(lng21) + Math.sin(lat2 - lat1);
                		var ab = ((x * x) + (y * y)) * ((x2 * x2) + (y2 * y2));
                		// Sine of the angle between the vectors (x, y) toward the point and (x2,
                		// y2) toward vertex2, both taken from vertex1. It falls back to 1 when
                		// either vector has zero length.
                		var sinBearing = (ab <= 0) ? 1.0 : ((y2 * x) - (y * x2)) / Math.sqrt(ab);
                		var sinCrossTrack = sinBearing * (2 * Math.sqrt((1 - havDist13) * havDist13));
                		var sinCrossTrackSquared = sinCrossTrack * sinCrossTrack;
                		// Haversine of the cross-track distance from its sine, computed as
                		// s^2/(2(1+sqrt(1-s^2))). This equals (1 - cos)/2 without the cancellation
                		// that formula suffers for small distances.
                		var havCrossTrack = sinCrossTrackSquared / (1 + Math.sqrt(1 - sinCrossTrackSquared)) * 0.5;
                		if (!(havCrossTrack > havTolerance)) {
                			var havDist12 = haversineDistance(lat1, lat2, lng1 - lng2);
                			// By the spherical Pythagorean rule, term is the haversine of the
                			// distance from one endpoint to a point beside the other endpoint at
                			// the same cross-track distance. A point farther than that from either
                			// endpoint lies past the end of the segment.
                			var term = (1 - 2 * havDist12) * havCrossTrack + havDist12;
                			if ((havDist13 > term) || (havDist23 > term)) {
                				onSegment = false;
                			} else if (havDist12 < 0.74) {
                				onSegment = true;
                			} else {
                				var cosCrossTrack = 1 - 2 * havCrossTrack;
                				var havAlongTrack13 = (havDist13 - havCrossTrack) / cosCrossTrack;
                				var havAlongTrack23 = (havDist23 - havCrossTrack) / cosCrossTrack;
                				double t13rot = Math.sqrt((1 - havAlongTrack13) * havAlongTrack13);
                				double t23rot = Math.sqrt((1 - havAlongTrack23) * havAlongTrack23);
                				onSegment = (t13rot + t23rot - ((havAlongTrack23 * t13rot) + (havAlongTrack13 * t23rot)) * 2) * 2 > 0;
                			}
                		} else {
                			onSegment = false;
                		}
                	}
                }
                if (onSegment) {
                	return true;
                }
                lng1 = lng2;
                lat1 = lat2;
            }
		} else {
			// This is the latitude band, widened by the tolerance, that an edge must overlap;
			// edges lying wholly north or south of it are skipped.
			var frontfacingOffset = lat3 - tolerance;
			var backfacingOffset = lat3 + tolerance;
			double y0 = mercatorY(lat1);
			var y = mercatorY(lat3);
			double[] trialAngle = new double[3];
			for (Iterator verticesIterator = poly.iterator(); verticesIterator.hasNext();) {
				var vertex2 = (LatLng) verticesIterator.next();
				var lat2 = Math.toRadians(vertex2.latitude);
        		var y1 = mercatorY(lat2);
        		var lng2 = Math.toRadians(vertex2.longitude);
        		if (Math.max(lat1, lat2) >= frontfacingOffset && Math.min(lat1, lat2) <= backfacingOffset) {
        			var deltaForward = normalizeRadians((lng2 - lng1), -Math.PI, Math.PI);
        			var deltaEast = normalizeRadians((lng3 - lng1), -Math.PI, Math.PI);
        			// Tries the point's offset as it is and shifted a full turn each way, so an
        			// edge reached across the antimeridian is still measured the short way.
        			trialAngle[0] = deltaEast;
        			trialAngle[1] = (Math.PI + Math.PI) + deltaEast;
        			trialAngle[2] = deltaEast - (Math.PI + Math.PI);
        			for (var trialAngleIndex = 0; trialAngleIndex < 3; trialAngleIndex++) {
        				var x = trialAngle[trialAngleIndex];
        				double deltaMercatorY = y1 - y0;
        				var mercatorSquared2 = ((deltaForward * deltaForward) + (deltaMercatorY * deltaMercatorY));
        				// Finds where the point projects onto the edge in (longitude, Mercator y)
        				// space, clamped to [0, 1] so the nearest point stays on the segment; a
        				// zero-length edge gives 0. For example, edge (0.4, 0.2) and offset (0.2,
        				// 0.3) give (0.08 + 0.06)/0.2 = 0.7.
        				var t = mercatorSquared2 <= 0 ? 0.0d : ((x * deltaForward) + ((y - y0) * deltaMercatorY)) / mercatorSquared2;
        				t = (t < 0) ? 0 : ((t > 1) ? 1 : t);
                        var xt = t * deltaForward;
                        // Maps the nearest point's Mercator y back to latitude with 2*atan(exp(y))
                        // - PI/2, the inverse of mercatorY, then measures its haversine distance
                        // to the point.
                        if (haversineDistance(lat3, (Math.atan(Math.exp(t * deltaMercatorY + y0)) * 2) - (Math.PI / 2), x - xt) < havTolerance) {
                            return true;
                        }
					}
				}
        		y0 = y1;
        		lng1 = lng2;
        		lat1 = lat2;
			}
		}
        
        return false;
    }

	
	/**
	 * hav(x) = sin^2(x/2) = (1 - cos x)/2; for example, hav(PI/2) = 0.5.
	 */
	static double haversine(double x) {
        var y = Math.sin(x * 0.5);
        return y * y;
    }

	
    /**
     * Haversine of the central angle between two points, from their latitudes and longitude
     * difference. Two equator points PI/2 apart give 0 + 0.5*1*1 = 0.5.
     */
    static double haversineDistance(double lat1, double lat2, double lng) {
        return haversine(lat1 - lat2) + haversine(lng) * Math.cos(lat1) * Math.cos(lat2);
    }

    
    public static boolean isOnOpenEdge(LatLng point, List polygon, boolean geodesic, double toleranceMeters) {
        return isLocationOnEdge(point, polygon, false, geodesic, toleranceMeters);
    }

    
    // Fills the weight left unused by the children with an empty spacer view.
    public void updateSpacer() {
    	// Sums the weights of every child except the spacer, reading each child's params as
    	// LinearLayout.LayoutParams.
    	var weight = 0.0f;
    	var childCount = layout.getChildCount();
    	for (var index = 0; index < childCount; index++) {
    		var view = layout.getChildAt(index);
    		var currentWeight = weight;
    		if (this.view != view) {
				weight = ((LinearLayout.LayoutParams)view.getLayoutParams()).weight + currentWeight;
			} else {
				weight = currentWeight;
			}
		}
    	
    	// A total strictly between 0 and 1 gives the spacer weight 1 minus the total (0.7 gives
    	// 0.3). The spacer is then removed and re-added so it ends up as the last child with the
    	// new params. Any other total removes the spacer and drops it.
    	if (weight > 0 && weight < 1) {
			if (view == null) {
				view = new View(layout.getContext());
			}
			var params = new LinearLayout.LayoutParams((0), (0));
			params.weight = (1.0f - weight);
			if (view != null) {
				layout.removeView(view);
				layout.addView(view, params);
			}
		} else {
			if (view != null) {
				layout.removeView(view);
			}
			view = null;
		}
		
	}
    

}
