package com.avast.business.eventbus.async.impl;

import com.avast.business.assertion.ArgumentAssertion;

import javax.inject.Named;

import org.modelmapper.ModelMapper;
import org.modelmapper.PropertyMap;

/**
 * Maps between different models. If you find that {@link ModelMapper} cannot map the classes for you,
 * you'll have to {@link EventModelMapper#addMapping(PropertyMap)} and implement it.
 */
@Named
public class EventModelMapper {

    private final ModelMapper modelMapper = new ModelMapper();

    public void addMapping(PropertyMap<Class, Class> mapping) {
        ArgumentAssertion.mustNotBeNull(mapping, "mapping");
        modelMapper.addMappings(mapping);
    }

    public <T> T map(Object source, Class<T> destinationType) {
        return modelMapper.map(source, destinationType);
    }

}
