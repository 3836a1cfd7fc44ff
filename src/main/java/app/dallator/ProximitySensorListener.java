/*
 * Stops the service's speech when the proximity sensor reports a near reading. setActive registers
 * or unregisters the listener and stamps the time, so readings in the first three seconds after a
 * toggle are ignored.
 */
package app.dallator;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.camera.AppSettings;

import com.mivotro.reader.TalkBackService;

public final class ProximitySensorListener implements SensorEventListener {
  public boolean active;
  public long lastChangeTime;
  public Sensor proximitySensor;
  public final SensorManager sensorManager;
  public final TalkBackService service;

  public ProximitySensorListener(TalkBackService service) {
    this.service = service;
    sensorManager = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
    if (sensorManager != null && proximitySensor == null) {
      try {
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  public final void setActive(boolean enabled) {
    // Repeating the current state returns here, so the listener is never registered twice and the
    // toggle time is not reset.
    if (active == enabled) return;
    active = enabled;
    lastChangeTime = System.currentTimeMillis();
    if (enabled) {
      sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    } else {
      sensorManager.unregisterListener(this, proximitySensor);
    }
  }

  @Override
  public final void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  @Override
  public final void onSensorChanged(SensorEvent event) {
    float[] values = event.values;
    // A near reading is a value below the sensor's maximum range; the action also needs the
    // proximity setting on and no pending focus.
    if (event.sensor.getType() == Sensor.TYPE_PROXIMITY && values[0] < proximitySensor.getMaximumRange() && System.currentTimeMillis() - lastChangeTime > 3000 && AppSettings.getActionProximity() && !service.focusPending) {
      service.stopSpeech();
    }
  }
}
