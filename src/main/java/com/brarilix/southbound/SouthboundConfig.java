/*
 * Provides the application's shared Reactor Scheduler as a bounded elastic pool, suited to
 * wrapping blocking work.
 */
package com.brarilix.southbound;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import reactor.core.scheduler.Scheduler;
import reactor.core.scheduler.Schedulers;

@Configuration
public class SouthboundConfig {

  @Bean
  public Scheduler scheduler(){
    return Schedulers.boundedElastic();
  }

}
