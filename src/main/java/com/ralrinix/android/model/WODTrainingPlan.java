/*
 * Splits training plans into two lists of WODTrainingPlanDetails entries, read from the
 * available_plans and purchased_plans keys. Either list is null when its key is missing, since no
 * default is assigned. Unknown keys are ignored on reading, and null or empty lists are left out
 * on writing.
 */
package com.ralrinix.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
public class WODTrainingPlan implements Serializable {

    private List<WODTrainingPlanDetails> available_plans;
    private List<WODTrainingPlanDetails> purchased_plans;

    public List<WODTrainingPlanDetails> getAvailable_plans() {
        return available_plans;
    }

    public void setAvailable_plans(List<WODTrainingPlanDetails> available_plans) {
        this.available_plans = available_plans;
    }

    public List<WODTrainingPlanDetails> getPurchased_plans() {
        return purchased_plans;
    }

    public void setPurchased_plans(List<WODTrainingPlanDetails> purchased_plans) {
        this.purchased_plans = purchased_plans;
    }
}
