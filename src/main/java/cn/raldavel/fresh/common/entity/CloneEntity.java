/*
 * Forces subclasses to implement a public clone returning CloneEntity, without checked exceptions.
 */
package cn.raldavel.fresh.common.entity;

public abstract class CloneEntity implements Cloneable {

    public CloneEntity() {

    }

    @Override
    public abstract CloneEntity clone();
}
