package com.intellij.spring.model.actions.generate.autowire;

/** What a bean model loader loads. */
public interface LoaderSettings {
}
