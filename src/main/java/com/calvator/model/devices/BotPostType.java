package com.calvator.model.devices;

/**
 * Specifies the type of BotPost that will be sent.
 */
public enum BotPostType {
    
    SENSOR(0),
    ALERT(1),
    SURVEILLANCE(2);
    
    private int _value;
    
    /**
     * The number is the wire value that getTypeForValue maps back, so keep it unique per constant.
     */
    BotPostType(int value) {
        _value = value;
    }
    
    public int getValue() {
        return _value;
    }
    
    public String getUrlFile() {
        switch (this) {
            case ALERT: return "/botpost/alert";
            case SENSOR: return "/botpost/sensor";
            case SURVEILLANCE: return "/botpost/surveillance";
            // Unreachable while every constant has a case, but a new constant without a case ends
            // here.
            default: throw new IllegalArgumentException("Invalid BotPostType: " + this);
        }
    }
    
    /**
     * Returns the corresponding BotPostType based on its integer value.
     * 
     * An IllegalArgumentException will occur if the value is invalid.
     */
    public static BotPostType getTypeForValue(int value) {
        // A linear scan of three constants; for example, 2 maps to SURVEILLANCE.
        for (BotPostType type : values()) {
            if (value == type.getValue()) {
                return type;
            }
        }
        // Values other than 0, 1 and 2 are rejected instead of returning null.
        throw new IllegalArgumentException("Illegal BotPostType value: " + value);
    }
    
}
