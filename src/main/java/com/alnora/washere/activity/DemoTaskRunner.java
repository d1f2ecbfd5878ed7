/*
 * Concrete DemoTask bound to a Demo, which it also keeps as owner.
 */
package com.alnora.washere.activity;

class DemoTaskRunner extends DemoTask {

    final Demo owner;

    DemoTaskRunner(Demo owner){
        super(owner);
        this.owner = owner;
    }

}
