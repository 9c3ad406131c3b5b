/*
 * Stores a Context and a CreateFundraiserInterface callback, both supplied at construction, for
 * fundraiser validation steps.
 */
package com.mimevo.Models;

import android.content.Context;

import com.mimevo.Interfaces.CreateFundraiserInterface;

public class CreateFundraiserModel {

    Context context;
    /**
     * Kept exactly as passed to the constructor; nothing here checks it for null.
     */
    CreateFundraiserInterface createFundraiserInterface;
    public CreateFundraiserModel(Context context, CreateFundraiserInterface createFundraiserInterface) {
        this.context=context;
        this.createFundraiserInterface=createFundraiserInterface;
    }


    public void FirstStepValidation() {

    }
}
