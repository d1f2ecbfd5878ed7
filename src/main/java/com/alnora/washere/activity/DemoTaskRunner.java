package com.alnora.washere.activity;

/**
 * Concrete task for Demo, since DemoTask itself is abstract.
 */
class DemoTaskRunner extends DemoTask {

    final Demo demo2;

    DemoTaskRunner(Demo o){
        super(o);
        demo2 = o;
    }

}
