package com.github.mikephil.charting.entity;

import java.util.Date;

/**
 * One point of the minute chart: last price, average price and volume of that minute.
 */
public interface IMinuteLine {

    float getPrice();

    float getAvgPrice();

    float getVolume();

    Date getDate();
}
