/*
 * Drives a speed readout inside a given container view, holding the last speed in metres per
 * second and the chosen unit. It shows "?" until the first fix, then redraws on each location.
 * Before redrawing it re-reads the configured unit, so a unit change takes effect on the next fix.
 */
package fr.drarinex.speedometer;

import android.location.Location;
import android.view.View;
import android.widget.TextView;

public class SpeedView{
	View _container;
	TextView _ui_speed;
	TextView _ui_unit;
	
	boolean _gpsFounded = false;
	SpeedUnit _unit = SpeedUnit.KPH;
	float _speedValue = 0f;
	
	View _gpsView = null;
	
	public SpeedView(View container){
		_container = container;
		
		// UI
		_ui_speed = (TextView)container.findViewById(R.id.ui_speed);
		_ui_unit = (TextView)container.findViewById(R.id.ui_unit);
		_gpsView = container.findViewById(R.id.ui_p_gps);
		
		// Set default unit
		setUnit(Config.getSpeedUnit());
	}
	public void gpsFound(){
		_gpsFounded = true;
		// Hide GPS message
		if(_gpsView != null){
			_gpsView.setVisibility(View.GONE);
		}
	}
	
	public void setUnit(SpeedUnit unit){
		_unit = unit;
		// Unit String
		if(_ui_unit != null){
			String unitStr = "km/h";
			switch (_unit) {
			case MPH:
				unitStr = "mph";
				break;
			case KPH:
				unitStr = "km/h";
				break;
			}
			_ui_unit.setText(unitStr);
		}
		updateSpeed();
	}
	
	/**
	 * Update view after location or unit changed
	 */
	void updateSpeed(){
		if(!_gpsFounded){
			if(_ui_speed != null){
				_ui_speed.setText("?");
			}
		}else{
			String speed = "";
			switch (_unit) {
			case KPH:
				speed = String.valueOf((int)((_speedValue*60*60)/1000));
				break;
			case MPH:
				// Converts the km/h figure to miles per hour: for example, 10 m/s is 36 km/h, and
				// 0.621371192 × 36 ≈ 22.37 is shown as 22.
				speed = String.valueOf((int)(0.621371192 * (_speedValue*60*60)/1000));
				break;
			}
			if(_ui_speed != null){
				_ui_speed.setText(speed);
			}
		}
	}
	
	public void setLocation(Location location){
		if(!_gpsFounded){
			gpsFound();
		}
		
		_speedValue = location.getSpeed();

		// A changed unit goes through setUnit, which relabels and then redraws; otherwise only the
		// number is redrawn.
		if(_unit != Config.getSpeedUnit()){
			setUnit(Config.getSpeedUnit());
		}else{
			updateSpeed();
		}
	}
	
	public void hide(){
		_container.setVisibility(View.INVISIBLE);
	}
	public void show(){
		_container.setVisibility(View.VISIBLE);
	}
}
