package com.belrero.cscxy;

import com.belrero.cscxy.common.BaseActivity;

// Pending: a bare map screen, so that the place lists can open it, until the map SDK's issue
// brings the real GenalMapActivity (src/main/java) into the build. It lies outside its package's
// folder because pom.xml excludes that path while the real one does not compile; delete this
// file when it does.
public class GenalMapActivity extends BaseActivity {
}
