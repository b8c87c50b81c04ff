package com.obtatec.calendar.almanac;

// 一天的「老黄历」信息;
class AlmanacInfo {
    // "七月初六 星期五": 农历日期与星期，以空格分开;
    String lunarAndWeek;
    // "甲午年 辛未月 甲辰日 属马";
    String subtitle;
    // "2014-08-01", 由AlmanacManager.parseDate解析;
    String date;
    // 宜;
    String suitable;
    // 吉神宜趋;
    String suitableDetail;
    // 冲煞: "冲狗(戊戌)煞南";
    String clash;
    // 吉时: "寅辰巳申酉亥";
    String luckyHours;
    // 吉神方位: "喜神东北 财神东北";
    String lucky;
    // 忌;
    String avoid;
    // 凶神宜忌;
    String avoidDetail;
    // 彭祖百忌: "甲不开仓财物耗散 辰不哭泣必主重丧";
    String unlucky;
}
