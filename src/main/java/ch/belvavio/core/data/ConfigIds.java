/*
 * Declares an annotation of int ids for configuration items, grouped in numeric bands: 950 to 958
 * for display settings and buttons, the 960s for weather, the 970s for the temperature chart, and
 * the 980s for week and step options, plus 1111 and 5786 outside those bands.
 */
package ch.belvavio.core.data;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
public @interface ConfigIds {
    // The numeric order differs from the listed order: COLORS is 950, SCREEN_TIME 951, TIME_FORMAT
    // 952 and DATE_FORMAT 953.
    int SCREEN_TIME = 951;
    int DATE_FORMAT = 953;
    int TIME_FORMAT = 952;
    int TOP_INFO = 954;
    int BOTTOM_INFO = 955;
    int COLORS = 950;

    // 960~~969 天气相关设置项
    int WEATHER = 960;
    int WEATHER_UNIT = 961;
    int WEATHER_INTERVAL = 962;
    int WEATHER_LOCATION = 963;

    // 970~~979 温度图表选项
    int TEMPERATURE = 970;
    int TEMPERATURE_GAP = 971;
    int TEMPERATURE_CENTER = 972;

    int PROMOTION = 5786; // 推广图标广告
    int MORE_DIAL = 957; //更多表盘
    int BUY = 958; //购买按钮

    int WEEK_START = 980;
    int STEP_GOAL = 985;

    // 1100 AOD 相关
    int AMBIENT_MODE = 1111;
}
