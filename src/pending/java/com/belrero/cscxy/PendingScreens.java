package com.belrero.cscxy;

import com.belrero.cscxy.common.BaseActivity;

// Pending: bare screens that MainActivity opens, until each one's own issue brings it into the
// build; each is removed from here as it lands.

class MyRoute_MainActivity extends BaseActivity {
}

class QueryInformationActivity extends BaseActivity {
}
