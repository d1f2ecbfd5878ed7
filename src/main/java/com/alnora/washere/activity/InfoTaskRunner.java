package com.alnora.washere.activity;

/**
 * Concrete task for Info, binding it to LoadTagDetailTask.
 */
class InfoTaskRunner extends LoadTagDetailTask {

    final Info info2;

    InfoTaskRunner(Info o){
        super(o);
        info2 = o;
    }

}
