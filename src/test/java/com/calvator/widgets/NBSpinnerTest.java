package com.calvator.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The bounds kept by NBSpinnerNumberModel, as NBSpinner uses them. */
class NBSpinnerTest {

    @Test
    void valueIsHeldWithinTheBounds() {
        // Value 140, bounds 16 to 160, step 1, as the assertions show.
        NBSpinner spinner = new NBSpinner(140, 16, 160, 1);

        spinner.setIntValue(200);
        assertEquals(160, spinner.getIntValue());
        spinner.setIntValue(3);
        assertEquals(16, spinner.getIntValue());

        // Lowering the maximum below the value brings the value down with it.
        spinner.setIntValue(150);
        // The maximum falls below the value 150, which drops to 140.
        spinner.setIntMaximum(140);
        assertEquals(140, spinner.getIntValue());
    }

    @Test
    void boundsSetBeforeTheValueApplyToIt() {
        // As the callers do: bounds first, then a value of another Number class.
        NBSpinnerNumberModel model = new NBSpinnerNumberModel();
        model.setMinimum(5);
        model.setMaximum(60);
        // A Long above the maximum of 60 is clamped like an int.
        model.setValue(Long.valueOf(90));
        assertEquals(60, ((Number) model.getValue()).intValue());
    }

    @Test
    void fractionalSpinnerKeepsFractionalSteps() {
        NBSpinner spinner = new NBSpinner(1.0, 0.0, 5.0, 0.01);

        // A whole-number value must not turn the step into 1: 2 + 0.01 = 2.01.
        spinner.setIntValue(2);
        spinner.setValue(spinner.getNextValue());
        assertEquals(2.01, spinner.getDoubleValue(), 1e-9);
    }

    @Test
    void wholeNumberBoundsKeepAFractionalSpinnerStepping() {
        NBSpinner spinner = new NBSpinner(2.0, 0.0, 5.0, 0.5);
        // A whole-number minimum must keep the 0.5 step: 2.0 + 0.5 = 2.5.
        spinner.setIntMinimum(1);
        spinner.setValue(spinner.getNextValue());
        assertEquals(2.5, spinner.getDoubleValue(), 1e-9);

        // A fractional value below a whole-number minimum set on the model itself.
        NBSpinnerNumberModel model = new NBSpinnerNumberModel(0.5, 0.0, 5.0, 0.5);
        // The value 0.5 rises to the new minimum of 1, so the next value is 1 + 0.5 = 1.5.
        model.setMinimum(1);
        assertEquals(1.5, ((Number) model.getNextValue()).doubleValue(), 1e-9);
    }
}
