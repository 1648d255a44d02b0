/*
 * Shows the speed-unit radio group with the button for the stored unit checked, then saves KPH or
 * MPH each time the user checks another button.
 */
package fr.drarinex.speedometer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioGroup;

/**
 * Settings screen: the speed unit. The floating window reads it again at the next fix.
 */
public class ConfigActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);

		RadioGroup ui_unit_group = (RadioGroup)findViewById(R.id.ui_unit_group);
		// Any stored unit other than MPH checks the km/h button.
		ui_unit_group.check(Config.getSpeedUnit() == SpeedUnit.MPH ? R.id.ui_unit_mph : R.id.ui_unit_kph);
		ui_unit_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the mph button is saved as KPH, and the value is
				// written as soon as the button changes.
				Config.setSpeedUnit(checkedId == R.id.ui_unit_mph ? SpeedUnit.MPH : SpeedUnit.KPH);
			}
		});
	}
}
