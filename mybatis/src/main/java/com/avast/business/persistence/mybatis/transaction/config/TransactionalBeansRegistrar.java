/*
 * Spring bean post-processor that records, in TransactionalServiceRegistry, each fully initialized
 * bean whose class carries SpringTransactional with value true, and returns every bean unchanged.
 */
package com.avast.business.persistence.mybatis.transaction.config;

import com.avast.business.persistence.mybatis.transaction.annotation.SpringTransactional;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;

@Named
public class TransactionalBeansRegistrar implements BeanPostProcessor {
    private final TransactionalServiceRegistry serviceRegistry;

    @Inject
    public TransactionalBeansRegistrar(TransactionalServiceRegistry serviceRegistry) {
        this.serviceRegistry = serviceRegistry;
    }

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        // getAnnotation also finds the annotation on a superclass because SpringTransactional is
        // @Inherited; annotations on methods are not examined here.
        SpringTransactional annotation = bean.getClass().getAnnotation(SpringTransactional.class);
        if (annotation != null && annotation.value()) {
            serviceRegistry.addTransactionalService(bean);
        }
        return bean;
    }
}
