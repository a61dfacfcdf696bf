package cn.pelnolia.hxqw.uitls;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the game activity, a FragmentActivity like the other screens.
 */
public class BaseActivity extends FragmentActivity {
}
