package com.quadeto.malproff;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.quadeto.malproff.library.GeoLocationUtil;
import com.quadeto.malproff.library.InternetUtil;
import com.quadeto.malproff.library.LocationOverlay;

import java.util.List;

public class MapViewActivity extends MapActivity {
	
	
	private List<Overlay> mapOverlays;
	private MapView mapView;
	private MapController mapController;
	
	/**
	 * Required by MapActivity; false because only a location pin is drawn, no route.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.map_layout);
		
		mapView = (MapView) findViewById(R.id.mapView); 
        mapView.setBuiltInZoomControls(true);
        mapController = mapView.getController();
        mapView.setStreetView(true);
        
        mapController.setZoom(16); //Zoom 1 is world view
        
        // This is the map's live overlay list, so overlays added to it are drawn.
        mapOverlays = mapView.getOverlays();
        
        SetOnClickListener();
        
        drawCurrentLocation();
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		
		// Must follow super.onBackPressed, which finishes the activity, so the exit uses the
		// reverse slide.
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}
	
	public void SetOnClickListener(){
		
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				onBackPressed();
			}
		});
	}
	
	/**
	 * This function will draw the current location 
	 * which user is standing on map with the pin indicator over it
	 */
	public void drawCurrentLocation(){
		
		// Cleared first so repeated calls leave at most one pin.
		if(mapOverlays.size() > 0)
			mapOverlays.clear();

		// if the internet is available then we get the current location
		// and display it with a pin over the map.
		 if (InternetUtil.isInternetConnectivityAvailable(this)) 
		{
	                 Location stationLocation = GeoLocationUtil.getGeoLocation(this);

					 // A null or invalid location draws nothing and leaves the map where it is,
					 // without a toast.
					 if (isValidLocation(stationLocation)) 
					 {
							// adding current location overlay to map
							GeoPoint centerGeoPoint = new GeoPoint(
									(int) (stationLocation.getLatitude() * 1E6),
									(int) (stationLocation.getLongitude() * 1E6));
							
							OverlayItem overlayitem = new OverlayItem(centerGeoPoint, "",
									"");
							
							Drawable drawable = this.getResources().getDrawable(R.drawable.pin);
							
							LocationOverlay itemizedoverlay = new LocationOverlay(drawable);
							
							itemizedoverlay.addOverlay(overlayitem);
							
							mapOverlays.add(itemizedoverlay);
							
							mapView.getController().animateTo(centerGeoPoint);
					}
			}
		else 
		{
				Toast.makeText(
						this,
						"Unable to connect\nPlease check your network connection.",
						Toast.LENGTH_SHORT).show();
		}
	}
	
	/** Check whether location where we find are valid 
	 * by checking whether latitude and longitude 
	 * value are valid
	 * @param location
	 * @return
	 */
	private static boolean isValidLocation(Location location) {
		
		// A point exactly on the equator or prime meridian is rejected as well.
		return location != null && location.getLatitude() != 0.0
				&& location.getLongitude() != 0.0;
	}
}
