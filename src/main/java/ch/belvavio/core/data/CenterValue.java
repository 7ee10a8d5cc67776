/*
 * Defines an annotation that also carries named int constants from -60 to 130, with a leading
 * underscore marking negatives (v_10 is -10). CLASS retention keeps it in compiled class files,
 * but reflection cannot read it at runtime.
 */
package ch.belvavio.core.data;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.TYPE})
public @interface CenterValue {
    int v0 = 0;
    int v10 = 10;
    int v100 = 100;
    int v110 = 110;
    int v120 = 120;
    int v130 = 130;
    int v15 = 15;
    int v20 = 20;
    int v30 = 30;
    int v40 = 40;
    int v50 = 50;
    int v60 = 60;
    int v70 = 70;
    int v80 = 80;
    int v90 = 90;
    int v_10 = -10;
    int v_15 = -15;
    int v_20 = -20;
    int v_30 = -30;
    int v_40 = -40;
    int v_50 = -50;
    int v_60 = -60;
}
