/*
 * Activity that only sets the payment_after_schedule_activity layout and adds no behavior of its
 * own.
 */
package app.ui.medanta_user.my_appointments;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mds.medanta.R;

public class PaymentAfterScheduleActivity extends AppCompatActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.payment_after_schedule_activity);
  }
}
