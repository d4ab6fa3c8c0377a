package com.template.overlay.camera.effects;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.Cool.Girl.Light.Effects.App.Bokeh.Filters.Pics";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "comCoolGirlLightEffectsAppBokehFiltersPics";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
