package com.obtatec.calendar.horoscope;

/**
 * One reading of a sign: ratings from 1 to 5 and the texts the fragments show.
 */
public class DayAstroInfo {
    public float luckRating;
    public float loveRating;
    public float careerRating;
    public float moneyRating;
    public float healthRating;
    public String loveText;
    public String careerText;
    public String healthText;
    /**
     * The summary text; HoroscopeCard shows it as the card's subtitle.
     */
    public String mDescription;
}
