package cn.telvalix.lxy.app;

/**
 * Base of the screens that search as the user types into edtInput.
 */
public class BaseInputActivity extends BaseActivity {
}
