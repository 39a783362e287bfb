/*
 * Boots the Spring application with auto-configuration and imports SouthboundConfig explicitly. It
 * scans this package and its subpackages for components but leaves out ProtocolGatewayController
 * and ProtocolGatewayApplication.
 */
package com.brarilix.southbound;

import com.brarilix.southbound.gateway.ProtocolGatewayApplication;
import com.brarilix.southbound.gateway.ProtocolGatewayController;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Import;

/**
 * Excluding by assignable type also drops any subclasses of the two excluded classes that the scan
 * finds.
 */
@EnableAutoConfiguration
@SpringBootConfiguration
@ComponentScan(basePackageClasses = SouthboundAbstractionLayerApplication.class,
        excludeFilters = @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, classes = {ProtocolGatewayController.class, ProtocolGatewayApplication.class}))
@Import(SouthboundConfig.class)
public class SouthboundAbstractionLayerApplication
{

    public static void main(String[] args) {

        SpringApplication.run(SouthboundAbstractionLayerApplication.class, args);
    }

}
