package com.tp52.superseries.data.models.countdown;

/**
 * Gson model for the countdown object of the news feed. MainPageContentSingleton parses it,
 * but no screen reads any of its values, so it holds no fields.
 */
public class Countdown {

}
