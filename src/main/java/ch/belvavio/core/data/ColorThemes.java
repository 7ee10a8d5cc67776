/*
 * Declares an annotation holding int ids for color themes: twelve plain colors at 5001 to 5012,
 * white and universalGrey at 5050 and 5051, and a gradient id for each of the twelve plain colors.
 * CLASS retention keeps it in class files only.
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
public @interface ColorThemes {
    int milanoRed = 5001;
    int lavaOrange = 5002;
    int belvavioYellow = 5003;
    int darkOliveGreen = 5004;
    int belvavioGreen = 5005;
    int springGreen = 5006;
    // Ids follow the numbers, not the order listed: beachBlue is 5007 and belvavioBlue 5008.
    int belvavioBlue = 5008;
    int beachBlue = 5007;
    int darkBlue = 5009;
    int ultraViolet = 5010;
    int magenta = 5011;
    int thistle = 5012;
    int white = 5050;
    int universalGrey = 5051;

    // Each gradient id is its plain color's id plus 13; for example, milanoRed 5001 becomes 5014
    // and thistle 5012 becomes 5025.
    int gradientMilanoRed = 5014;
    int gradientLavaOrange = 5015;
    int gradientBelvavioYellow = 5016;
    int gradientDarkOliveGreen = 5017;
    int gradientBelvavioGreen = 5018;
    int gradientSpringGreen = 5019;
    // This carries the same swap as the plain ids, so 5020 is beachBlue's gradient.
    int gradientBelvavioBlue = 5021;
    int gradientBeachBlue = 5020;
    int gradientDarkBlue = 5022;
    int gradientUltraViolet = 5023;
    int gradientMagenta = 5024;
    int gradientThistle = 5025;
}
