/*
 * Concrete LoadTagDetailTask for an Info screen, kept again as owner.
 */
package com.alnora.washere.activity;

class InfoTaskRunner extends LoadTagDetailTask {

    final Info owner;

    InfoTaskRunner(Info owner){
        super(owner);
        this.owner = owner;
    }

}
