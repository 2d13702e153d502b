package braneto.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the payment bundles' pages.
 */
public class Activity extends AppCompatActivity {
}
